package com.raltarel.civetphone.util.dialog;

public class ConfirmDialogHelper {
}
