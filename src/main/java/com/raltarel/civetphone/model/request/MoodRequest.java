package com.raltarel.civetphone.model.request;

/** The result listener the mood lists hand to their web-service calls (reports like RequestParams). */
public class MoodRequest extends RequestParams {
}
