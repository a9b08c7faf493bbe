/*
 * Turns the text read from a scanned code into an in-app action, and decodes codes from
 * screenshots or image files. The task is built with the scanned text and a source tag, then
 * executed: onPreExecute shows a blocking dialog, doInBackground rewrites fcode/pcode payloads,
 * checks the host and decrypts the identifier found in the URL parameters, and onPostExecute reads
 * that result together with the fields doInBackground set (params, keyFlag, diffEnv, the rewritten
 * qrCodeContent) to return an activity result or open a screen. The static read/decode methods
 * form a fallback chain from whole-image multi-format decoding to downsampled QR-only decoding,
 * with one retry on a compressed copy of the file.
 */
package app.util;

import util.StringUtil;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.AnalysisCodeActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.ProductDetailActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.fcodedec.FcodeDec;
import app.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.image.BitmapLuminanceSource;
import app.api.DefaultResultListener;
import app.file.CryptoUtil;
import app.model2.SubscribeMainBean;
import app.roster.InviteExtension;
import api.bridge.LabelApi;
import selrano.config.AppConstant;
import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * The execute() arguments are ignored: the content comes from the constructor, and the String
 * result of doInBackground is handed to onPostExecute.
 */
public class QRCodeTask extends AsyncTask<String, Integer, String> {
    public ProgressDialog progressDialog;
    public Context context;
    /**
     * When true, a failed group-chat join shows a toast and finishes the activity; when false, the
     * activity stays open.
     */
    public boolean finishOnFail = false;
    public String qrCodeContent;
    public Map<String, String> params = new HashMap<>();
    public String serverAddress = (AppConstant.apiBaseUrl.toLowerCase()).substring(AppConstant.apiBaseUrl.indexOf("//"), AppConstant.apiBaseUrl.length());
    /**
     * Same derivation for the secondary host; content that contains either address counts as this
     * environment's code.
     */
    public String altServerAddress = (AppConstant.secondaryHost.toLowerCase()).substring(AppConstant.secondaryHost.indexOf("//"), AppConstant.secondaryHost.length());
    /**
     * Chooses the outcome: "webview" and "src/selrano/assets/pcode" skip decoding and return the
     * raw text, and "identity" returns a friend JID as an activity result instead of opening a
     * screen.
     */
    public String source = null;
    /**
     * Set only by the five-argument constructor; for an identity scan it picks result code 101
     * over 1.
     */
    public boolean isFinish;
    /**
     * Set by doInBackground when the content names neither known host, which sends onPostExecute
     * to its fallback branch.
     */
    public boolean diffEnv = false;
    /**
     * Holds the text after "type=" in a decrypted code parameter; onPostExecute does not read it.
     */
    public String codeType;
    /**
     * True when the URL has keyflag=1, which selects FcodeDec over CryptoUtil with the environment
     * key for every identifier decoded here and in onPostExecute.
     */
    public boolean keyFlag = false;
    /**
     * Evaluated when the class loads, so AppContext must already hold its context;
     * readQRCodeFromPath overwrites it with the last path it was given.
     */
    public static String cachePath = new File(AppContext.getAppContext().getCacheDir(), "ImgQRcodeCache.png").getPath();


    /**
     * @param source       来源于哪
     */
    public QRCodeTask(Context context, String qrCode, boolean finishOnFail, String source) {
        // This form leaves isFinish false, so an identity scan ends with result code 1.
        Logger.log(Log.DEBUG, "QRCodeTask.qrcode=========" + qrCode);
        this.qrCodeContent = qrCode;
        this.context = context;
        this.finishOnFail = finishOnFail;
        this.source = source;

    }

    public QRCodeTask(Context context, String qrCode, boolean finishOnFail, String source, boolean isFinish) {
        Logger.log(Log.DEBUG, "QRCodeTask.qrcode22222222222=========" + qrCode);
        Logger.log(Log.DEBUG, "QRCodeTask.qrcode22222222222isFinish=========" + isFinish);
        this.qrCodeContent = qrCode;
        this.context = context;
        this.finishOnFail = finishOnFail;
        this.source = source;
        this.isFinish = isFinish;
    }

    @Override
    public void onPreExecute() {
        // context must be able to host a dialog; the dialog cannot be cancelled by the user and
        // stays until onPostExecute cancels it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.processing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... args) {
        String result = null;
        // The decryption key for the current environment, used only when keyFlag is false.
        String key = ConfigProperty.getSelranoKey(AppContext.ConfigEnvType);
        Logger.log(Log.DEBUG, "dev ------qrcode : " + this.qrCodeContent);
        // Pass-through sources return the text unchanged, so the fcode rewrite and host check
        // below never run for them and diffEnv stays false.
        if (source != null && ((("webview").equals(source)) || "src/selrano/assets/pcode".equals(source))) {
            Logger.log(Log.DEBUG, "dev ------webview : ");
            result = qrCodeContent;
            return result;
        }
        String[] headers = {"fcode=", "pcode="};
        // Replaces everything from the first fcode= or pcode= header onward with its decoded form,
        // so every later check and onPostExecute see the rewritten text.
        this.qrCodeContent = decodeFcodeParam(headers, qrCodeContent);
        Logger.log(Log.DEBUG, "dev ------qrcode : ==1=" + this.qrCodeContent);
        // The check lowercases the content, so upper-case hosts still match; a miss returns null
        // with diffEnv set.
        if (!qrCodeContent.toLowerCase().contains(serverAddress) && !qrCodeContent.toLowerCase().contains(altServerAddress)) {
            diffEnv = true;
            Logger.log(Log.DEBUG, "dev ------qrcode : ==2=" + this.qrCodeContent + "diffEnv==" + diffEnv);
            return null;
        }
        //host + "home/down?selranoID=" + xxx or host + "home/down?roomID=" + xxx

        params = StringUtil.parseUrlParams(qrCodeContent);
        /** keyflag 为 1 时用 fcode 解码，否则用 CryptoUtil 解密 */
        if (params.containsKey("keyflag") && params.get("keyflag").equalsIgnoreCase("1")) {
            keyFlag = true;
            Logger.log(Log.DEBUG, "dev -----isKeyFlag : " + keyFlag);
        }
        if (qrCodeContent.toLowerCase().contains(AppConstant.apiBaseUrl.toLowerCase().replace("http://", "") + "home/down?")) {
            Logger.log(Log.DEBUG, "dev ------app : ");
            // Keys are tried in this order, so a URL carrying both selranoID and roomID yields the
            // decoded selranoID; a decoding failure is logged and leaves result null.
            if (params.containsKey("selranoID")) {
                try {
                    result = (keyFlag) ? FcodeDec.decCode(this.params.get("selranoID")) : CryptoUtil.decrypt(this.params.get("selranoID"), key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (params.containsKey("roomID")) {
                try {
                    result = (keyFlag) ? FcodeDec.decCode(this.params.get("roomID")) : CryptoUtil.decrypt(this.params.get("roomID"), key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (params.containsKey("code")) {
                String code = this.params.get("code");
                // Preset to "", so a failed decrypt or parse returns an empty string, which
                // onPostExecute treats like no result.
                result = "";
                try {
                    String decoded = (keyFlag) ? FcodeDec.decCode(code) : CryptoUtil.decrypt(code, key);
                    // The value lies between the first "=" and the first "&": "id=abc&type=2"
                    // gives result "abc" and codeType "2"; a decoded text with no "&" makes
                    // substring throw and result stays "".
                    result = decoded.substring(decoded.indexOf("=") + 1, decoded.indexOf("&"));
                    codeType = decoded.substring(decoded.indexOf("type=") + 5, decoded.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log(Log.DEBUG, "dev -----result : " + result);
                return result;
            } else if (params.containsKey("productId")) {
                String productId = this.params.get("productId");
                try {
                    result = (keyFlag) ? FcodeDec.decCode(productId) : CryptoUtil.decrypt(productId, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An app URL with none of the known keys returns the whole content, and
                // onPostExecute opens it in the web view.
                Logger.log(Log.DEBUG, "dev ----else-- : ");
                result = qrCodeContent;
                return result;
            }
            Logger.log(Log.DEBUG, "dev -----result : " + result);
            return result;
        }
        // For a web-login code the result is only the uuid parameter, which onPostExecute sends to
        // the login API.
        if (qrCodeContent.contains("SelranoWeb/getqrcode?uuid")) {
            Logger.log(Log.DEBUG, "dev ------SelranoWeb : ");
            result = this.params.get("uuid");
        } else if (qrCodeContent.toLowerCase().contains(AppConstant.apiBaseUrl.toLowerCase().replace("http://", ""))) {
            Logger.log(Log.DEBUG, "dev ------channel : ");
            result = qrCodeContent;
        } else {
            Logger.log(Log.DEBUG, "dev ------null : ");
            //扫码不是本app的二维码
            result = null;
        }
        return result;
    }

    /**
     * Closes loadingDialog, the dialog getlabelhandler works with, not the progressDialog from
     * onPreExecute.
     */
    public final void dismissProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the task, so build it
     * on the main thread; it receives the web-login thread's message and opens the returned URL
     * there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String resultUrl = (String) msg.obj;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtra("event_type", "QRCodeScan");
                intent.setClass(context, WebViewActivity.class);
                bundle.putString("url.key", resultUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity)context).finish();

            }
        }

    };

    /**
     * Finds whichever header occurs first, ignoring case, and replaces it and everything after it
     * with FcodeDec's decoding of that tail; if decoding throws, the input comes back unchanged.
     */
    public static String decodeFcodeParam(String[] headers, String input) {
        String result = input;
        String code = null;
        int minHeaderIndex = -1;
        int headerIndex = -1;
        int matchedHeader = 0;
        // Trace for "a?pcode=X&fcode=Y": fcode= is found at 10, pcode= at 2, and 2 < 10 wins, so
        // the result is "a?" plus the decoding of "X&fcode=Y"; with no header found,
        // minHeaderIndex stays -1.
        for (int index = 0; index < headers.length; index++) {
            headerIndex = result.toLowerCase().indexOf(headers[index]);
            if (index == 0) {
                minHeaderIndex = headerIndex;
            }
            if (headerIndex >= 0 && (headerIndex < minHeaderIndex || minHeaderIndex == -1)) {
                minHeaderIndex = headerIndex;
                matchedHeader = index;
            }
        }
        if (minHeaderIndex > -1) {
            String headerValue = headers[matchedHeader];
            // The tail is cut from the original text, not the lowercased copy, so the encoded
            // payload keeps its case.
            code = result.substring(minHeaderIndex + headerValue.length(), result.length());
            Logger.log(Log.DEBUG, "dev ------fcode   : " + code);
            try {
                code = result.substring(0, minHeaderIndex) + FcodeDec.decCode(code);
                result = code;
                Logger.log(Log.DEBUG, "dev ------fcode  decode : " + code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Despite the path parameter, the first decode reads a screenshot of the activity's content
     * view; filePath is only checked for emptiness and reused by the fallback. context must be an
     * Activity, and the call touches views, so it belongs on the UI thread.
     */
    public static Result readQRCodeFromView(String filePath, Context context)
            throws NotFoundException {
        Logger.log(Log.DEBUG, "QRCodeTask.dnd111111111111111.path=========" + filePath);
        if (TextUtils.isEmpty(filePath))
            return null;
        Result rawResult = null;
        Map<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // A local that shadows the static field; every call writes the same file in the cache
        // directory.
        String cachePath = new File(context.getCacheDir(), "ImgQRcodeCache.png")
                .getPath();
        String mpath = cachePath;
        View view = ((Activity) context).getWindow().getDecorView()
                .findViewById(android.R.id.content);
        view.setDrawingCacheEnabled(true);
        // Copies the drawing cache before caching is switched off on the next line.
        Bitmap bitmap =Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        File mfile = new File(mpath);
        OutputStream out;
        try {
            out = new FileOutputStream(mfile);
            // Written as JPEG at quality 90 despite the .png name; a write failure is only logged
            // and decoding still tries the path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //多格式解析
            Logger.log(Log.DEBUG, "QRCodeTask.dnd111111111111111.mpath=========" + mpath);
            // The fallback below runs only if readQRCode throws; a null return is passed straight
            // to the caller.
            rawResult = WebViewActivity.readQRCode(mpath, "MultiFormatReader");
            return rawResult;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback decodes the same screenshot with the QR-only reader, then moves on to the
        // original filePath.
        rawResult = readQRCodeWithReader(filePath, context, mpath);
        return rawResult;
    }

    /**
     * Entry point for a picture file: multi-format decoding first, then the chain through
     * decodeMultiFormat and readQRCodeScaled.
     */
    public static Result readQRCodeFromPath(String filePath, Context context,
                                            boolean isQR) {
        Logger.log(Log.DEBUG, "QRCodeTask.dndnew111111111111111.path=========" + filePath);
        if (TextUtils.isEmpty(filePath))
            return null;
        Result rawResult = null;
        // Shared static state: other code reading cachePath afterwards sees this path instead of
        // the screenshot file.
        cachePath = filePath;
        try {
            //多格式解析
            rawResult = WebViewActivity.readQRCode(filePath, "MultiFormatReader");
            return rawResult;
        } catch (Exception e) {
            e.printStackTrace();
        }

        rawResult = decodeMultiFormat(filePath, context, isQR);
        return rawResult;
    }

    /**
     * With isQR false the image is compressed and the chain runs again with isQR true; with isQR
     * true this returns null, which ends the recursion readQRCodeFromPath → decodeMultiFormat →
     * readQRCodeScaled → readQRCodeFromFile after one retry.
     */
    public static Result readQRCodeFromFile(String filePath, boolean isQR,
                                            Context context) {

        Logger.log(Log.DEBUG, "QRCodeTask.555555555555555555555=========isQR===============" + isQR);

        Result rawResult = null;
        if (!isQR) {
            Logger.log(Log.DEBUG, "QRCodeTask.5555555555555555555111111111=========");
            Logger.log(Log.DEBUG, "QRCodeTask.5path=========" + filePath);
            File file = new File(filePath);
            File compressedFile = ImageUtils.compressImageFile(file);
            // Falls back to the uncompressed file when compression yields nothing.
            String newPat = (compressedFile != null ? compressedFile : file).getAbsolutePath();
            Logger.log(Log.DEBUG, "QRCodeTask.5newPat=========" + newPat);

            rawResult = readQRCodeFromPath(newPat, context, true);
        }

        return rawResult;
    }

    /**
     * Last step of the readQRCodeWithReader chain, with no further fallback: any failure,
     * including a file that cannot be decoded, returns null.
     */
    public static Result decodeWithQRCodeReader(String path, Context context) {
        Logger.log(Log.DEBUG, "QRCodeTask.444444444444444444444444=========");
        Result rawResult = null;
        Map<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        Bitmap codeBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        codeBitmap = BitmapFactory.decodeFile(path, options);// 此时返回的bitmap为null
        options.inJustDecodeBounds = false;
        // Aims at about 200 pixels of height: a 1000-pixel image gives 5, and anything under 200
        // gives 0, raised to 1 (no downsampling).
        int be = (int) (options.outHeight / ((float) 200));
        options.inSampleSize = be > 0 ? be : 1;
        try {
            codeBitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == codeBitmap) {
            return null;
        }
        BitmapLuminanceSource source = new BitmapLuminanceSource(codeBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            rawResult = reader.decode(bitmap1, hints);
            return rawResult;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the cached screenshot at mpath with the QR-only reader, then retries on filePath if
     * that throws.
     */
    public static Result readQRCodeWithReader(String filePath, Context context,
                                              String mpath) {
        Logger.log(Log.DEBUG, "QRCodeTask.dnd22222222222222222.path=========" + filePath);
        try {
            Logger.log(Log.DEBUG, "QRCodeTask.dnd22222222222222222.mpath=========" + mpath);
            return WebViewActivity.readQRCode(mpath, "QRCodeReader");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decodeMultiFormatScaled(filePath, context);
    }


    /**
     * Decodes the full image with every supported format; an OutOfMemoryError, an exception or an
     * unreadable file goes to the downsampled QR-only reader, still passing isQR on.
     */
    public static Result decodeMultiFormat(String path, Context context,
                                           boolean isQR) {
        Logger.log(Log.DEBUG, "QRCodeTask.dndnew22222222222222222.path=========" + path);

        // Left empty, so no character set is suggested to the reader on this path, unlike
        // decodeMultiFormatScaled.
        Map<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        Bitmap mBitmap = null;
        Result result = null;
        try {
            mBitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            result = readQRCodeScaled(path, context, isQR);
            return result;
        } catch (Exception e) {
            result = readQRCodeScaled(path, context, isQR);
            return result;
        }
        if (mBitmap == null) {
            result = readQRCodeScaled(path, context, isQR);
            return result;
        }

        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int MAX_WIDTH = 1280;
        // Caps the longer side at 1280 and keeps the aspect ratio: 4000x3000 becomes
        // 1280x(3000*1280/4000)=1280x960; smaller images keep their size.
        if (width >= height && width > MAX_WIDTH) {
            height = height * MAX_WIDTH / width;
            width = MAX_WIDTH;
        } else if (height >= width && height > MAX_WIDTH) {
            width = width * MAX_WIDTH / height;
            height = MAX_WIDTH;
        }
        Bitmap tmpBitmap = Bitmap.createScaledBitmap(mBitmap, width, height,
                true);

        BitmapLuminanceSource source = new BitmapLuminanceSource(tmpBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader reader = new MultiFormatReader();
        try {
            result = reader.decode(bitmap1, hints);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any decode failure, including no code found, moves down the chain instead of
            // returning null.
            result = readQRCodeScaled(path, context, isQR);
            return result;

        }


    }


    /**
     * Same downsampling as decodeWithQRCodeReader, but a failed decode can start the
     * compressed-file retry through readQRCodeFromFile.
     */
    public static Result readQRCodeScaled(String path, Context context,
                                          boolean isQR) {
        Logger.log(Log.DEBUG, "QRCodeTask.dndnew333333333333333333=========");
        Map<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        Bitmap codeBitmap = null;
        Result rawResult = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        codeBitmap = BitmapFactory.decodeFile(path, options);// 此时返回的bitmap为null
        options.inJustDecodeBounds = false;
        int be = (int) (options.outHeight / ((float) 200));
        options.inSampleSize = be > 0 ? be : 1;
        try {
            codeBitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == codeBitmap) {
            return null;
        }
        BitmapLuminanceSource source = new BitmapLuminanceSource(codeBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        // A failed zxing decode throws zxing's own NotFoundException, not the Android Resources
        // one caught next, so it reaches the generic handler and the retry.
        try {
            rawResult = reader.decode(bitmap1, hints);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            rawResult = null;
        } catch (Exception e) {
            e.printStackTrace();
            rawResult = readQRCodeFromFile(path, isQR, context);
        }
        return rawResult;
    }

    /**
     * Same scaling and multi-format decode as decodeMultiFormat, with a UTF-8 hint, but every
     * failure ends in decodeWithQRCodeReader, so this chain does not recurse.
     */
    public static Result decodeMultiFormatScaled(String path, Context context) {
        Logger.log(Log.DEBUG, "QRCodeTask.333333333333333333path=========" + path);
        Map<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        Bitmap mBitmap = null;
        Result result = null;
        try {
            mBitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            result = decodeWithQRCodeReader(path, context);
            return result;
        } catch (Exception e) {
            result = decodeWithQRCodeReader(path, context);
            return result;
        }
        if (mBitmap == null) {
            result = decodeWithQRCodeReader(path, context);
            return result;
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int MAX_WIDTH = 1280;
        if (width >= height && width > MAX_WIDTH) {
            height = height * MAX_WIDTH / width;
            width = MAX_WIDTH;
        } else if (height >= width && height > MAX_WIDTH) {
            width = width * MAX_WIDTH / height;
            height = MAX_WIDTH;
        }
        Bitmap tmpBitmap = Bitmap.createScaledBitmap(mBitmap, width, height,
                true);

        BitmapLuminanceSource source = new BitmapLuminanceSource(tmpBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader reader = new MultiFormatReader();
        try {
            result = reader.decode(bitmap1, hints);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = decodeWithQRCodeReader(path, context);
            return result;
        }
    }

    @Override
    public void onPostExecute(String result) {
        // The dialog from onPreExecute is closed before any screen or result is produced.
        if (progressDialog.isShowing() & progressDialog != null) {
            progressDialog.cancel();
        }

        // Both pass-through sources return the scanned text as an activity result, 200 for webview
        // and 300 for pcode, and close the scanner.
        if (source != null && ("webview").equals(source)) {
            Intent intent = new Intent();
            Logger.log(Log.DEBUG, "dev ----onPostExecute--webview : ");
            intent.putExtra("result", qrCodeContent);
            ((Activity) context).setResult(200, intent);
            ((Activity) context).finish();
        } else if (source != null && ("src/selrano/assets/pcode").equals(source)) {
            Intent intent = new Intent();
            Logger.log(Log.DEBUG, "dev ----onPostExecute--webview : ");
            intent.putExtra("result", qrCodeContent);
            ((Activity) context).setResult(300, intent);
            ((Activity) context).finish();
        } else if (!diffEnv && result != null && !"".equals(result)) {

            // An identity scan accepts only a personal code (selranoID without roomID) and returns
            // its JID with the XMPP server domain instead of opening a screen.
            if (source != null && "identity".equals(source)) {
                if (this.params.containsKey("selranoID") && !this.params.containsKey("roomID")) {
                    Intent intent = new Intent();
                    intent.putExtra("friendJID", StringUtil.addDomain(result, AppConstant.xmppServerName));

                    Logger.log(Log.DEBUG, "QRCodeTask.qrcode22222222222isFinish========" + isFinish);
                    // The return is needed, or the code would go on to overwrite the result with 1
                    // and finish a second time.
                    if (isFinish) {
                        Logger.log(Log.DEBUG, "QRCodeTask.qrcode22222222222222222222");
                        ((Activity) context).setResult(101, intent);
                        ((Activity) context).finish();
                        return;
                    }
                    ((Activity) context).setResult(1, intent);
                    ((Activity) context).finish();
                } else {
                    // Any other identity scan, such as a group code, closes the scanner without a
                    // result.
                    finishWithNotSelrano();
                }
            } else if (this.qrCodeContent.toLowerCase().contains(AppConstant.apiBaseUrl.toLowerCase().replace("http://", "") + "home/down?")) {
                Logger.log(Log.DEBUG, "dev ----onPostExecute--app : ");


                // The home/down checks repeat doInBackground's key order, so result already holds
                // the value decoded for the chosen key.
                if (this.params.containsKey("selranoID") && !this.params.containsKey("roomID")) {
                    openActivity("FriendInfoActivity", result);
                } else if (this.params.containsKey("roomID")) {
                    Logger.log(Log.DEBUG, "dev=======群聊==");
                    // Default friend JID built from result; it is kept if the decoding below
                    // throws.
                    String friendjid = StringUtil.addDomain(result, SelranoUtil.getLoginConfig(context).getDomain());
                    String roomJid = "";
                    try {
                        // Both JIDs are decoded again from the raw parameters with the same
                        // keyFlag choice; the room JID is the decoded id plus "@conference." and
                        // the login domain, and stays "" if its decoding throws.
                        friendjid = (keyFlag) ? StringUtil.addDomain(FcodeDec.decCode(this.params.get("selranoID")), SelranoUtil.getLoginConfig(context).getDomain()) : StringUtil.addDomain(CryptoUtil.decrypt(this.params.get("selranoID"),
                                ConfigProperty.getSelranoKey(AppContext.ConfigEnvType)), SelranoUtil.getLoginConfig(context).getDomain());
                        roomJid = (keyFlag) ? FcodeDec.decCode(this.params.get("roomID")) + "@conference." + SelranoUtil.getLoginConfig(context).getDomain() : CryptoUtil.decrypt(this.params.get("roomID"),
                                ConfigProperty.getSelranoKey(AppContext.ConfigEnvType)) + "@conference." + SelranoUtil.getLoginConfig(context).getDomain();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean isRegisterSuccess = false;
                    // With no bound remote service, or a RemoteException, the join counts as
                    // failed.
                    IMConnection service = NotifyService.remoteService;
                    if (service != null) {
                        try {
                            isRegisterSuccess = service.joinRoomByIQ(roomJid, friendjid, SelranoUtil.getLoginConfig(context).getUserId(), "muc_qrcode");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    if (isRegisterSuccess) {
                        openActivity("ChatActivity", roomJid);
                    } else {
                        // With finishOnFail false, a failed join leaves the scanner open and shows
                        // nothing.
                        if (finishOnFail) {
                            ToastUtil.show(context.getResources().getString(R.string.join_groupchat_failed));
                            ((Activity) context).finish();
                        }
                    }
                } else if (this.params.containsKey("code")) {
                    // The result here is the value cut out of the decrypted code parameter.
                    openActivity("SubscribeDetailActivity", result);
                } else if (this.params.containsKey("productId")) {
                    openActivity("ProductDetailActivity", result);
                } else {
                    // Unlike openTarget("WebViewActivity"), this intent carries no
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent();
                    intent.putExtra("event_type", "QRCodeScan");
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("url.key", qrCodeContent);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            } else if (this.qrCodeContent.contains("SelranoWeb/getqrcode?uuid")) {

                // Offline, nothing happens and the scanner stays open.
                if (SystemUtil.isNetworkConnected(context)) {

                    // The login call runs off the main thread; result is the uuid returned by
                    // doInBackground, sent with the stored username and password.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LabelApi labelApi = LabelApi.getInstance(context);
                            String password = SelranoUtil.getLoginConfig(context).getPassword();
                            Logger.log(Log.DEBUG, "do====checkPsw====QRCodeTask.CivetWeb/getqrcode===");
                            String getLabelResult = labelApi.scanLoginQrCode(new DefaultResultListener(), result, SelranoUtil.getLoginConfig(context).getUsername(), password);
                            // A null reply sends no message, so the scanner stays open with no
                            // feedback.
                            if (getLabelResult != null) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = getLabelResult;
                                handler.sendMessage(message);
                            }

                        }
                    }).start();
                }
            } else if (source != null && "identity".equals(source)) {
                // An identity scan of a non-app URL on the API host is rejected the same way.
                finishWithNotSelrano();
            } else {
                // Any other URL on the API host opens in the web view as a new task.
                openTarget("WebViewActivity");
            }

        } else if (qrCodeContent != null) {
            // Reached when the host check failed, decoding produced null or "", or nothing
            // matched; qrCodeContent here is already the fcode-rewritten text.
            if ("identity".equals(source)) {
                finishWithNotSelrano();
            } else if (qrCodeContent.indexOf("http") == 0) {
                Intent intent = new Intent();
                intent.putExtra("event_type", "QRCodeScan");
                intent.putExtra("isbindService", false);
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url.key", qrCodeContent);
                context.startActivity(intent);
                ((Activity) context).finish();
            } else {
                // Any other text goes to the analysis screen as plain content.
                openTarget("AnalysisCodeActivity");
            }

        }

    }

    /**
     * Shows the not_selrano toast only when the content contains one particular host string; the
     * activity is finished in every case.
     */
    public final void finishWithNotSelrano() {
        if (qrCodeContent.contains("portal.vendor.example")) {
            ToastUtil.show(context.getResources().getString(R.string.not_selrano));
        }
        ((Activity) context).finish();
    }

    /**
     * The cases reached through this method read qrCodeContent rather than target, so the null
     * target is not used.
     */
    public final void openTarget(String type) {
        openActivity(type, null);

    }

    /**
     * Every case starts the screen and then finishes the scanner, so context must be an Activity.
     */
    public final void openActivity(String type, String target) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (type) {
            case "FriendInfoActivity":
                intent.setClass(context, FriendInfoActivity.class);
                // target is a bare id; the XMPP server domain is appended to form the friend JID.
                intent.putExtra("friendJID", StringUtil.addDomain(target, AppConstant.xmppServerName));
                intent.putExtra("isvCard", false);
                intent.putExtra("inviteType", InviteExtension.InviteSource.QRCOOE);
                break;
            case "SubscribeDetailActivity":
                // Locale.ENGLISH keeps the lowering independent of the device locale, so an "I"
                // becomes "i" everywhere.
                String code = target.toLowerCase(Locale.ENGLISH);
                intent.setClass(context, SubscribeDetailActivity.class);
                bundle.putString("sourcefrom", AppConstant.jsTypeName);

                bundle.putString("public_id", code);
                bundle.putString("jump_from", "QR_code");
                intent.putExtras(bundle);
                break;
            case "ChatActivity":
                intent.setClass(context, ChatActivity.class);
                intent.putExtra("to", target);
                break;
            case "ProductDetailActivity":
                intent.setClass(context, ProductDetailActivity.class);
                intent.putExtra("productId", target);
                break;
            case "WebViewActivity":
                intent.putExtra("url.key", qrCodeContent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("event_type", "QRCodeScan");
                intent.setClass(context, WebViewActivity.class);
                break;
            case "AnalysisCodeActivity":
                intent.setClass(context, AnalysisCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putString("result", qrCodeContent);
                intent.putExtras(bundle);
                break;
            // An unmatched type leaves the intent with no target class before it is started.
            default:
        }
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public SubscribeMainBean info;
    public ProgressDialog loadingDialog;

    /**
     * Opens a subscription page once info is filled in: message 1 needs info set, and any other
     * message shows the get_fail toast; loadingDialog is closed first in both cases.
     */
    private Handler getlabelhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            if (msg.what == 1) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(context, SubscribeDetailActivity.class);
                bundle.putString("sourcefrom", AppConstant.qrcodeTypeName);
                // info.getUserJid() becomes the public_id; a null info throws here.
                bundle.putString("public_id", info.getUserJid());
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity) context).finish();

            } else {
                ToastUtil.show(context.getResources().getString(R.string.get_fail));
            }
        }
    };

    /**
     * Static accessors that give code outside the instance its context, handler, dialog and info.
     */
    public static Context getContext(QRCodeTask qrCodeTask) {
        return qrCodeTask.context;
    }

    public static Handler getHandler(QRCodeTask qrCodeTask) {
        return qrCodeTask.handler;
    }

    public static void dismissDialogFrom(QRCodeTask qrCodeTask) {
        qrCodeTask.dismissProgress();
    }

    public static SubscribeMainBean getInfo(QRCodeTask qrCodeTask) {
        return qrCodeTask.info;
    }

    /**
     * 可用 ISO-8859-1 编码的字符串按 GB2312 重新解码，失败时返回空串
     */

    public static String toGb2312(String str) {
        String result = "";
        result = str;
        Charset cs = Charset.forName("ISO-8859-1");
        CharsetEncoder ce = cs.newEncoder();

        try {
            // Only text whose every character fits in ISO-8859-1 is re-read: its bytes are taken
            // one per character and decoded as GB2312; any other text comes back unchanged.
            if (ce.canEncode(result)) {

                result = new String(result.getBytes("ISO-8859-1"), "GB2312");

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }

        return result;

    }

    /** The QR code in the picture file; see readQRCodeFromView. */
    public static Result decode(String path, Context context) throws NotFoundException {
        // The path is checked for emptiness and used only by the fallback; the first decode reads
        // a screenshot of the calling activity, which must be an Activity.
        return readQRCodeFromView(path, context);
    }

    /** The decoded text in the charset the app's codes use; see toGb2312. */
    public static String parseContent(String text) {
        // Text that does not fit in ISO-8859-1 comes back as given.
        return toGb2312(text);
    }
}
