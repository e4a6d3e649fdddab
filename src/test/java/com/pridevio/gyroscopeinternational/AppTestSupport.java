package com.pridevio.gyroscopeinternational;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.PaymentServices;
import server.SchoolServer;

/** What the tests need from the rest of the app: a signed-in parent and the school's server. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Stores the signed-in parent of a student of the stand-in school, as the sign-in screen would. */
    public static void signIn(String studentId, String email, String studentName) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File databases = new File(context.getApplicationInfo().dataDir, "databases");
        databases.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(databases, "SchoolParent").getPath(), null);
        try (InputStream schema = context.getAssets().open("SchoolParent.sql")) {
            db.execSQL(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        }
        db.execSQL("INSERT INTO SchoolParent (uemail, student_name, mute, ulogin, class_id, school_id, student_id, school_name, gcm_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{email, studentName, "0", "1", "5", "7", studentId, "Gyroscope International School", ""});
        db.close();
    }

    public static void signIn() throws Exception {
        signIn("101", "parent.rao@example.com", "Asha Rao");
    }

    /**
     * The school's server stand-in with its seed data, on the port ApiConfig points at, and the
     * outside payment services' stand-in routed to it.
     */
    public static SchoolServer startServer() throws Exception {
        PaymentServices.install(8080);
        SchoolServer server = new SchoolServer(new File("stubs/java/server/school-data.json"));
        server.start(8080);
        return server;
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 20 s");
    }

    /** The text fields under a view, in layout order. */
    public static List<EditText> editTexts(View view) {
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
