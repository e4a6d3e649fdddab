CREATE TABLE IF NOT EXISTS SchoolParent (uemail TEXT, student_name TEXT, mute TEXT, ulogin TEXT, class_id TEXT, school_id TEXT, student_id TEXT, school_name TEXT, gcm_id TEXT);
