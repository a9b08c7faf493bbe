package com.raltarel.civetphone.util.transfer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The percent done of each running file transfer, by message id; the chat rows show it. */
public class TransferProgress {

    public static final Map<String, Integer> progressMap = new ConcurrentHashMap<String, Integer>();
}
