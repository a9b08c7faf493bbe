package com.artifex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.artifex";
  public static final String BUILD_TYPE = "release";

  public static final boolean FUNCTION_PDF_EDIT = true;

  public static final boolean FUNCTION_PDF_FORBIDDEN_USB = true;

  public static final boolean FUNCTION_SEND_SCREENSHOTMSG = true;

  public static final String CEO_DOC_URL = "http://docs.example/iapps/CeoDoc/Home/";
}
