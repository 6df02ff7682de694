package com.priratia.svwentrynaviapp.about;

import com.priratia.svwentrynaviapp.base.BaseActivity;

/**
 * User feedback: a text and a few pictures, sent to the server.
 */
public class UserFeedbackActivity extends BaseActivity {
}
