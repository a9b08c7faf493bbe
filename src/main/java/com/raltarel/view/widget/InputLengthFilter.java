package com.raltarel.view.widget;

public class InputLengthFilter {
}
