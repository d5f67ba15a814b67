package com.selrivio.threemenmorris.model

/** The feedback form's answer, saved under feedback_data; the database reads it through its getters. */
class FeedbackData(val email: String, val fullName: String)
