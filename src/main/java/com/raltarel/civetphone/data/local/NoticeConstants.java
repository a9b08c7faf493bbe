package com.raltarel.civetphone.data.local;

public class NoticeConstants {
}
