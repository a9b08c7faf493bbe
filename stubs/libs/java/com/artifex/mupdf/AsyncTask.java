// Stand-in for MuPDF's copy of Android's AsyncTask (com.artifex.mupdf, not in the tree): hands on to android.os.AsyncTask.
package com.artifex.mupdf;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
