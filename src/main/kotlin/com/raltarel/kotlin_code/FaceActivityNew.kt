/*
 * Runs a camera-driven face check in which CameraX frames go to an ML Kit face detector, and the
 * first face found is cropped, scaled to a square and passed through a TensorFlow Lite model that
 * yields an embedding vector. The mode taken from the launching intent decides what happens to
 * that vector: MODE_RECORD stores it under the user's name, MODE_UNLOCK compares it with that
 * stored local file, and MODE_UNLOCK_WEB compares it with a server file in the app data directory
 * and returns extras to the caller. onCreate must read the intent, load the model and build the
 * detector before initViews binds the camera, because frames flow straight into detector and
 * tfLite. Each comparison runs on its own thread and ends the activity through setResult and
 * finish on a match, after compareTimes misses, or when a 25-second countdown runs out.
 */
package com.raltarel.kotlin_code

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.media.Image
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.raltarel.civetphone.R
import com.raltarel.civetphone.app.AppContext
import com.raltarel.civetphone.app.ui.LockActivity
import com.raltarel.civetphone.app.ui.UpadateLockActivity
import app.util.ToastUtil
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import verify.VerifyHelper
import util.AccountHelper
import helper.BitmapHelper
import dialog.AlertDialogUtil
import api.bridge.AccountApi
import logging.Logger
import trace.ClickTrace
import org.tensorflow.lite.Interpreter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FaceActivityNew : AppCompatActivity() {
    /**
     * Starts as MODE_UNLOCK. readIntent replaces it from the intent extra, and the missing-record
     * dialog can later switch it to MODE_RECORD while frames are already being analysed.
     */
    private var mode = MODE_UNLOCK
    /**
     * Counts comparisons whose distance was 1.0 or more. It is incremented under a lock on the
     * activity because every comparison runs on its own thread. A result is produced only when the
     * count equals compareTimes exactly, so with compareTimes 5 the fifth miss ends the check once
     * and later misses do nothing.
     */
    var mUnlockFailedTimes = 0
    /**
     * Counts every web-mode comparison, whether it matched or not. A match finishes only once this
     * reaches 3: two misses followed by a match finish on the third frame, while a match on the
     * first frame does not finish.
     */
    var mSaveBitmapAfterTimes = 0
    var appContext: AppContext? = null
    private var verifyHelper: VerifyHelper? = null
    /**
     * Lets the handler message be sent once, even though every frame in record mode rewrites the
     * embedding file.
     */
    private var recordSent = false

    /**
     * Bound to the main looper, so view changes requested from comparison threads run on the UI
     * thread. Message 1 hides the camera container and shows the button and image that lead on to
     * UpadateLockActivity.
     */
    var recordHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                container.visibility = FrameLayout.GONE
                btn_ok.visibility = TextView.VISIBLE
                img_ok.visibility = ImageView.VISIBLE
            }
        }
    }

    /**
     * Only a result that is not a password result calls appContext.verify(). A password result is
     * ignored here.
     */
    private fun onVerifyResult(isPassWord: Boolean) {
        if (!isPassWord) {
            appContext!!.verify()
        }
    }

    /**
     * Runs on the single analysis executor. The frame's rotation is passed along so the detector
     * sees the image upright.
     */
    private fun analyzeImage(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        val image: InputImage? = if (mediaImage != null) {
            InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
        } else null

        // The complete listener closes the proxy after both success and failure. CameraX
        // ImageAnalysis delivers no new frame until the current one is closed.
        detector.process(image!!)
            .addOnSuccessListener { faces -> onFaceDetected(mediaImage, imageProxy, faces) }
            .addOnFailureListener { e -> onDetectFailure(e) }
            .addOnCompleteListener { task -> closeImageProxy(imageProxy, task) }
    }

    /**
     * Only faces[0] is used, and a frame with no faces is ignored. The frame bitmap is rotated by
     * the same degrees given to the detector so that the bounding box lines up with the bitmap
     * being cropped.
     */
    private fun onFaceDetected(mediaImage: Image?, imageProxy: ImageProxy, faces: List<Face>) {
        if (faces.size != 0) {
            val face = faces[0]
            val frameBitmap = BitmapHelper.rotateBitmap(
                mediaImageToBitmap(mediaImage!!),
                imageProxy.imageInfo.rotationDegrees,
                false,
                false
            )
            // In web mode the full frame is written as uuid.jpeg on every detected face until
            // saveBtmapFrag is cleared at a final result. The saved file is therefore the last
            // frame analysed before the result.
            if (mode == MODE_UNLOCK_WEB) {
                Log.e(
                    "TopSea:::",
                    "result--saveBtmapFrag---$saveBtmapFrag"
                )
                if (saveBtmapFrag) saveFaceBitmap(frameBitmap)
            }
            upload_image = !upload_image
            var croppedFace = cropFace(frameBitmap, RectF(face.boundingBox))

            // flipX starts false. When it is set, the crop is mirrored horizontally before
            // scaling.
            if (flipX) croppedFace = BitmapHelper.rotateBitmap(
                croppedFace,
                0,
                flipX,
                false
            )
            // Scaled to inputSize by inputSize (112 by 112), the model's input shape.
            // recognizeImage indexes its pixel array on the assumption that the bitmap has exactly
            // this size.
            val scaledBitmap = resizeBitmap(croppedFace, inputSize, inputSize)
            // Embedding and comparison happen only while start is true.
            if (start) recognizeImage(scaledBitmap)
            try {
                Thread.sleep(10)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A detector error shows the failure toast on the UI thread and ends through finishUnlock(0).
     * In web mode this gives the failed result, not the no-face result.
     */
    private fun onDetectFailure(e: Exception) {
        runOnUiThread { showRecognitionFailed() }
        finishUnlock(0)
    }

    private fun showRecognitionFailed() {
        ToastUtil.show(AppContext.getAppContext().resources.getString(R.string.recognition_failed))
    }

    private fun closeImageProxy(imageProxy: ImageProxy, task: Task<List<Face>>) {
        imageProxy.close()
    }

    var cameraProvider: ProcessCameraProvider? = null

    lateinit var newAlertDialogUtil: AlertDialogUtil

    /**
     * Request 101 is the UpadateLockActivity started by the button. A result code of 1 from it
     * becomes 10 here, the same value as ACTIVITY_RESULT_FACE_RECORD_SUCCESS.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == 1) {
            setResult(10)
            finish()
        }
    }

    /**
     * The end of the click trace is recorded in finally, so it is logged even if starting the
     * activity throws.
     */
    fun onButtonClick(view: View?) {
        ClickTrace.onClickStart(view)

        try {
            openUpdateLock(view)
        } finally {
            ClickTrace.onClickEnd()
        }
    }

    /**
     * The extra tells the target it was opened from here. Request code 101 must match the check in
     * onActivityResult.
     */
    private fun openUpdateLock(view: View?) {
        val intent = Intent()
        intent.putExtra("is_from_face_activity", true)
        intent.setClass(this, UpadateLockActivity::class.java)
        this.startActivityForResult(intent, 101)
    }

    lateinit var previewView: PreviewView
    lateinit var img_ok: ImageView
    lateinit var btn_ok: TextView
    lateinit var container: FrameLayout
    private var cameraFuture: ListenableFuture<ProcessCameraProvider>? = null
    var cameraSelector: CameraSelector? = null
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var analysisExecutor: ExecutorService? = null
    var start = true
    var flipX = false
    var cam_face = CameraSelector.LENS_FACING_FRONT
    /**
     * Sets the input buffer size: 1 × 112 × 112 × 3 channels × 4 bytes = 150528 bytes for the
     * float model.
     */
    var inputSize = 112 //Input size for model
    /**
     * Mean and std of 128 map a channel value of 0..255 to about -1..1. For example, 0 becomes
     * (0-128)/128 = -1, and 255 becomes (255-128)/128 ≈ 0.992.
     */
    var IMAGE_MEAN = 128.0f
    var IMAGE_STD = 128.0f
    /**
     * Length of the embedding vector that the interpreter writes into embeedings[0] and that
     * euclideanDistance walks over.
     */
    var OUTPUT_SIZE = 192 //Output size of model
    /**
     * In web mode this is read from preferences in checkFaceFileExists and returned to the caller
     * in finishWithResult. The distance checks in recognizeImage use their own 1.0 cut-off.
     */
    var threshold = 0.95
    /**
     * Holds the activity itself. It is used for file directories and preference-style lookups.
     */
    var context: Context = this
    var modelFile: String = "mobile_face_net.tflite"
    var tfLite: Interpreter? = null
    lateinit var detector: FaceDetector
    /**
     * False selects the float path in recognizeImage, which writes three normalized floats per
     * pixel.
     */
    var isModelQuantized = false
    lateinit var intValues: IntArray
    /**
     * A 1 × OUTPUT_SIZE array that the interpreter fills. It is replaced on every recognizeImage
     * call.
     */
    lateinit var embeedings: Array<FloatArray>

    /**
     * Order matters here. userNum and readIntent must be set before checkFaceFileExists, which
     * uses both, and newAlertDialogUtil must exist before that method shows its web-mode dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_face_new)

        newAlertDialogUtil = AlertDialogUtil(this)

        AccountApi.getInstance(context)
        userNum = AccountHelper.getLoginConfig(context).username

        readIntent()

        // The static reference is cleared in onDestroy. getInstance returns it to other code.
        faceActivityNew = this
        appContext = application as AppContext
        appContext!!.addActivity(this)
        initVerifyHelper()
        checkFaceFileExists()

        supportActionBar?.hide()

        // A model load failure is only logged, and tfLite stays null.
        try {
            tfLite = Interpreter(loadModelFile(this, modelFile))
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The detector uses accurate mode. A minimum face size of 0.8, relative to the image
        // width, means only faces filling most of the frame are reported, so the user must hold
        // the phone close.
        val highAccuracyOpts =
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setMinFaceSize(0.8f)
                .build()

        detector = FaceDetection.getClient(highAccuracyOpts)

        // Called last so that camera binding, and with it frame delivery, begins only after the
        // detector and interpreter exist.
        initViews()
    }

    /**
     * Cancels the countdown so it cannot fire after destruction. It also stops the analysis
     * executor, releases verifyHelper and unregisters from appContext.
     */
    override fun onDestroy() {
        super.onDestroy()
        faceActivityNew = null

        if (timer != null) {
            timer!!.cancel()
            timer = null
        }

        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }

        analysisExecutor?.shutdown()
        verifyHelper!!.release()
        appContext!!.removeActivity(this)
    }

    /**
     * In unlock mode, Back finishes and sends the user to the home screen rather than to the
     * previous screen. Web mode ignores Back. Other modes just finish. The method always returns
     * false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (mode) {
                MODE_UNLOCK -> {
                    finish()
                    val homeIntent = Intent(Intent.ACTION_MAIN)
                    homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    homeIntent.addCategory(Intent.CATEGORY_HOME)
                    startActivity(homeIntent)
                }
                MODE_UNLOCK_WEB -> {}
                else -> finish()
            }
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        // onStart calls checkLock, and onStop calls setCheck on the same AppContext.
        appContext!!.checkLock()
    }

    override fun onStop() {
        super.onStop()
        appContext!!.setCheck()
    }

    /**
     * The camera provider future is requested first. Its listener runs on the main executor, so
     * bindCameraWhenReady and bindPreview run on the UI thread once the provider is ready.
     */
    fun initViews() {
        cameraFuture = ProcessCameraProvider.getInstance(this)
        previewView = findViewById(R.id.previewView)
        img_ok = findViewById(R.id.face_go_on)
        btn_ok = findViewById(R.id.btn_face)
        container = findViewById(R.id.container)
        btn_ok.setOnClickListener { view -> onButtonClick(view) }
        cameraFuture!!.addListener(
            { bindCameraWhenReady() },
            ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Turns the face bitmap into model input, runs the interpreter on the calling analysis thread,
     * then starts a thread that records or compares the embedding according to mode. For packed
     * ARGB 0xFF8040C0, the alpha byte is dropped, and R=128, G=64, B=192 become 0.0, -0.5 and 0.5.
     */
    fun recognizeImage(bitmap: Bitmap) {

        // Create ByteBuffer to store normalized image
        val imgData = ByteBuffer.allocateDirect(1 * inputSize * inputSize * 3 * 4)
        // The direct buffer uses native byte order because the interpreter reads the bytes as raw
        // floats.
        imgData.order(ByteOrder.nativeOrder())
        // 112 × 112 = 12544 pixels. getPixels uses the bitmap's own width as stride, so the row
        // index i × inputSize is valid only for an inputSize-wide bitmap.
        intValues = IntArray(inputSize * inputSize)
        // get pixel values from Bitmap to normalize
        bitmap.getPixels(intValues, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Rewinds so that writing starts at byte 0.
        imgData.rewind()
        for (i in 0 until inputSize) {
            for (j in 0 until inputSize) {
                val pixelValue = intValues[i * inputSize + j]
                if (isModelQuantized) {
                    // Quantized model
                    imgData.put((pixelValue shr 16 and 0xFF).toByte())
                    imgData.put((pixelValue shr 8 and 0xFF).toByte())
                    imgData.put((pixelValue and 0xFF).toByte())
                } else { // Float model
                    imgData.putFloat((((pixelValue shr 16 and 0xFF) - IMAGE_MEAN) / IMAGE_STD))
                    imgData.putFloat((((pixelValue shr 8 and 0xFF) - IMAGE_MEAN) / IMAGE_STD))
                    imgData.putFloat((((pixelValue and 0xFF) - IMAGE_MEAN) / IMAGE_STD))
                }
            }
        }

        // imgData is input to our model
        val inputArray = arrayOf<Any>(imgData)

        // Output tensor 0 maps to embeedings, so the interpreter writes its OUTPUT_SIZE floats
        // into embeedings[0].
        val outputMap: MutableMap<Int, Any> = HashMap()
        embeedings = Array(1) { FloatArray(OUTPUT_SIZE) }
        outputMap[0] = embeedings

        tfLite!!.runForMultipleInputsOutputs(inputArray, outputMap)

        // File reads, file writes and the result logic run on a new thread for each frame, keeping
        // them off the analysis executor.
        object : Thread() {
            override fun run() {
                when (mode) {
                    MODE_RECORD -> {
                        try {
                            val saveEmbeds = context.filesDir.absolutePath
                            // Writes to filesDir/<userNum>_lac.dat, for example u1_lac.dat. Each
                            // frame in record mode overwrites it with the latest embedding.
                            writeFaceEmbedding(saveEmbeds, userNum + FACE_FILE_LOCAL, embeedings[0])
                            if (!recordSent) {
                                recordSent = true
                                recordHandler.sendEmptyMessage(1)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    MODE_UNLOCK -> {
                        try {
                            val saveEmbeds = context.filesDir.absolutePath
                            // Reads the local file written in record mode, from the same directory
                            // and under the same name.
                            val fileEmbed = readFaceEmbedding(saveEmbeds, userNum + FACE_FILE_LOCAL)
                            val matchDegree = embeedings[0]
                            val distance = euclideanDistance(matchDegree, fileEmbed)
                            Log.e(
                                "TopSea:::",
                                "matchDegree--lock mode--distance--$distance"
                            )
                            // A distance below 1.0 counts as a match. For example, 0.7 unlocks and
                            // returns ACTIVITY_RESULT_FACE_UNLOCK_SUCCESS, while 1.2 counts as a
                            // miss.
                            if (distance < 1.0f) {
                                // face unlock success
                                val retIntent = Intent()
                                setResult(ACTIVITY_RESULT_FACE_UNLOCK_SUCCESS, retIntent)
                                finish()
                            } else {

                                val failedTimes = synchronized(this@FaceActivityNew) { ++mUnlockFailedTimes }
                                Log.e(
                                    "TopSea:::",
                                    "result failed--MODE_UNLOCK---mUnlockFailedTimes $failedTimes---compareTimes--$compareTimes"
                                )
                                // When the miss count reaches compareTimes, the failure toast is
                                // shown and the unlock-mode failure path in finishUnlock runs.
                                if (failedTimes == compareTimes) {
                                    runOnUiThread { showRecognitionFailed() }
                                    finishUnlock(0)
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    else -> {
                        try {
                            // The parent of filesDir is the app data directory. The server file
                            // there is <userNum>_ser.fdt.
                            val saveEmbeds = context.filesDir.parentFile.absolutePath
                            val fileEmbed = readFaceEmbedding(saveEmbeds, userNum + FACE_SERVER)
                            val matchDegree = embeedings[0]
                            val distance = euclideanDistance(matchDegree, fileEmbed)
                            // Same name that saveFaceBitmap writes, so the caller receives the
                            // path of the saved frame.
                            val imagePath = uuid + ".jpeg"
                            mSaveBitmapAfterTimes++

                            Log.e(
                                "TopSea:::",
                                "matchDegree--web mode--distance--$distance"
                            )
                            // if distance between match degree and face model is less than 1.0f
                            // consider matching successful
                            if (distance < 1.0f) {
                                // face compare success
                                Log.e(
                                    "TopSea:::",
                                    "result success--compareTimes " + mSaveBitmapAfterTimes + "---compareTimes--" + 3 + "---"
                                )

                                if (mSaveBitmapAfterTimes >= 3) {
                                    // Clearing the flag stops further frame saves, so the returned
                                    // image is not overwritten after the result.
                                    saveBtmapFrag = false
                                    finishWithResult(
                                        ACTIVITY_RESULT_FACE_UNLOCK_SUCCESS,
                                        imagePath
                                    )
                                }

                            } else {

                                val failedTimes = synchronized(this@FaceActivityNew) { ++mUnlockFailedTimes }
                                Log.e(
                                    "TopSea:::",
                                    "result failed--MODE_UNLOCK_WEB--mUnlockFailedTimes " + failedTimes + "---compareTimes--" + compareTimes
                                )
                                // With compareTimes set to 10 in web mode, the tenth miss returns
                                // the failed result along with the image path.
                                if (failedTimes == compareTimes) {
                                    saveBtmapFrag = false
                                    finishWithResult(
                                        ACTIVITY_RESULT_FACE_UNLOCK_FAILD,
                                        imagePath
                                    )
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }.start()
    }

    var upload_image = false
    var uuid: String? = ""
    var url2: String? = ""
    var postData: String? = ""

    /**
     * If the intent carries no mode extra, the default is MODE_UNLOCK. The string extras may be
     * null, and they are returned unchanged in finishWithResult.
     */
    fun readIntent() {
        mode = intent.getIntExtra(INTENT_EXTRA_MODE, MODE_UNLOCK)

        uuid = intent.getStringExtra("UUID")
        url2 = intent.getStringExtra("url2")
        postData = intent.getStringExtra("postData")
    }

    /**
     * Allows web-mode frame saving. It is cleared when a web result is produced.
     */
    var saveBtmapFrag = true

    /**
     * Only web mode reads resultCode: 0 returns ACTIVITY_RESULT_FACE_UNLOCK_FAILD and any other
     * value returns ACTIVITY_RESULT_FACE_UNLOCK_NO_FACE. In MODE_RECORD no branch matches and the
     * activity stays open.
     */
    fun finishUnlock(resultCode: Int) {
        when (mode) {
            MODE_UNLOCK -> {
                setResult(ACTIVITY_RESULT_FACE_UNLOCK_FAILD)
                val lockConfig = AccountHelper.getLockConfig(this.applicationContext)
                var isEnableLock =
                    lockConfig.isLockEnabled && !TextUtils.isEmpty(lockConfig.secret)

                val loginConfig = AccountHelper.getLoginConfig(context)
                var isFaceUnlockEnable = loginConfig.isFaceUnlockEnabled

                // If both the app lock (enabled and with a non-empty secret) and face unlock are
                // on, the activity finishes with the failed result. Otherwise LockActivity is
                // opened on a cleared task before finishing.
                if (isEnableLock && isFaceUnlockEnable) {
                    finish()
                    return
                }
                val intent = Intent()
                intent.putExtra("isFromFaceActivity", true)
                intent.setClass(this, LockActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            MODE_UNLOCK_WEB -> {
                val imagePath = "$uuid.jpeg"
                if (resultCode == 0) {
                    finishWithResult(
                        ACTIVITY_RESULT_FACE_UNLOCK_FAILD,
                        imagePath
                    )
                } else {
                    finishWithResult(
                        ACTIVITY_RESULT_FACE_UNLOCK_NO_FACE,
                        imagePath
                    )
                }
            }
        }
    }

    // initialise VerifyHelper and listen for its result
    private fun initVerifyHelper() {
        verifyHelper = VerifyHelper(this)
        // Routes VerifyHelper's result into onVerifyResult.
        verifyHelper!!.setListener { isPassWord -> this.onVerifyResult(isPassWord) }
    }

    /**
     * Writes the frame as <uuid>.jpeg at JPEG quality 100 in the app data directory.
     */
    fun saveFaceBitmap(bitmap: Bitmap) {
        val baseDir = File(context.applicationInfo.dataDir)
        val file = File(
            baseDir,
            uuid + ".jpeg"
        )
        // Writing happens only when the canonical path lies inside the data directory. A uuid such
        // as ../x resolves outside it, and the frame is not written.
        if (!isInsideDir(baseDir, file)) return
        FileOutputStream(file).use { out ->
            bitmap.compress(
                Bitmap.CompressFormat.JPEG, 100,
                out
            )
        }
    }

    /**
     * The separator is appended so that a sibling such as /data/app2 does not pass as being inside
     * /data/app.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        return filePath.startsWith(basePath + File.separator)
    }

    /**
     * Returns the image path, the intent's url2, postData and uuid, and the current threshold to
     * the caller, then finishes.
     */
    fun finishWithResult(resultCode: Int, imagePath: String) {
        Log.e("TopSea:::result ", resultCode.toString())
        val intent = Intent()
        intent.putExtra("imagePath", imagePath)
        intent.putExtra("url2", url2)
        intent.putExtra("postData", postData)
        intent.putExtra("uuid", uuid)
        intent.putExtra("threshold", threshold)
        setResult(resultCode, intent)
        finish()
    }

    /**
     * Number of misses that ends a check: 5 by default and 10 in web mode. compareInterval is set
     * alongside it, to 1000 by default and 500 in web mode.
     */
    var compareTimes = 5
    var compareInterval = 1000

    /**
     * 比较界面出现后开始25秒倒计时
     *
     */
    private var countdownTime = 25 * 1000.toLong()

    //倒计时结束后 回调失败

    /**
     * 倒计时超时回调的Listener
     *
     */
    interface OnTimeUpListener {
        // Called on the Timer thread, so implementations must post UI work, as bindPreview's
        // listener does with runOnUiThread.
        fun onTimeUp()
    }

    /**
     * Resets the countdown to 25000 ms and schedules a tick every 1000 ms after a first delay of
     * 1000 ms. The 25th tick brings it to 0, so time runs out about 25 seconds after the camera is
     * bound.
     */
    private fun startCountdown(listener: OnTimeUpListener) {
        countdownTime = 25 * 1000.toLong()
        if (timer == null) {
            timer = Timer()
        }
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    countdownTime -= 1 * 1000
                    Logger.log(3, "dev1212===countdownTime===$countdownTime")
                    // At zero the task cancels itself, calls the listener, then drops the timer
                    // and task references so onDestroy finds nothing to cancel.
                    if (countdownTime <= 0) {
                        cancel()
                        // callback before destroying
                        listener.onTimeUp()
                        // destroy timer and timer task
                        if (timer != null) {
                            timer!!.cancel()
                            timer = null
                        }
                        if (timerTask != null) {
                            timerTask!!.cancel()
                            timerTask = null
                        }
                    }
                }
            }
        }
        timer!!.schedule(timerTask, 1000, 1000)
    }

    /**
     * Requests 640×480 analysis frames with keep-only-latest backpressure, so frames arriving
     * while one is still being processed are dropped. The countdown starts here, when the camera
     * is bound, not when the activity is created.
     */
    @SuppressLint("RestrictedApi")
    fun bindPreview(cameraProvider: ProcessCameraProvider) {
        val preview: Preview = Preview.Builder()
            .build()
        cameraSelector = CameraSelector.Builder()
            .requireLensFacing(cam_face)
            .build()
        // Set preview target
        preview.setSurfaceProvider(previewView.getSurfaceProvider())
        // Config image analysis
        val imageAnalysis =
            ImageAnalysis.Builder()
                .setTargetResolution(Size(640, 480))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

        // A single thread, so analyzeImage calls never overlap. It is shut down in onDestroy.
        val executor = Executors.newSingleThreadExecutor()
        analysisExecutor = executor

        startCountdown(object : OnTimeUpListener {
            // error callback when time out
            override fun onTimeUp() {
                Logger.log(3, "dev1212===onTimeUp===")
                runOnUiThread {
                    showRecognitionFailed()
                    // Passing -1 gives the no-face result in web mode. In unlock mode it takes the
                    // same failure path as a detector error.
                    finishUnlock(-1)
                }
            }
        })

        imageAnalysis.setAnalyzer(executor) { imageProxy ->
            analyzeImage(imageProxy)
        }

        // Binding to the activity lifecycle lets CameraX stop the preview and analysis with the
        // activity.
        cameraProvider.bindToLifecycle(
            this,
            cameraSelector!!,
            imageAnalysis,
            preview
        )
    }

    /**
     * Runs from the future's listener, so get() returns at once with the provider.
     */
    private fun bindCameraWhenReady() {
        try {
            cameraProvider = cameraFuture!!.get()
            bindPreview(cameraProvider!!)
        } catch (e: ExecutionException) {
        } catch (e: InterruptedException) {
        }
    }

    /**
     * Maps the asset's region of the package file read-only, using the asset's start offset and
     * declared length. openFd requires the asset to be stored uncompressed. The mapping stays
     * usable after the stream and descriptor are closed.
     */
    private fun loadModelFile(activity: Activity, modelFile: String): MappedByteBuffer {
        return activity.assets.openFd(modelFile).use { fileDescriptor ->
            FileInputStream(fileDescriptor.fileDescriptor).use { inputStream ->
                val fileChannel = inputStream.channel
                val offset = fileDescriptor.startOffset
                val len = fileDescriptor.declaredLength
                fileChannel.map(FileChannel.MapMode.READ_ONLY, offset, len)
            }
        }
    }

    /**
     * Set from the login config in onCreate. It prefixes both face file names, so user u1 gives
     * u1_lac.dat and u1_ser.fdt.
     */
    var userNum = ""

    /**
     * Web mode reads the threshold preference (default "0.8", with -1 also mapped to 0.8) and
     * raises compareTimes to 10. If the server file is missing, a dialog leads to the NO_FILE
     * result. In unlock mode a missing local file offers a switch to record mode or cancellation.
     * Record mode skips the check.
     */
    private fun checkFaceFileExists() {
        if (mode == MODE_UNLOCK_WEB) {
            threshold = getSharedPreferences(AccountHelper.PREF_NAME, Activity.MODE_PRIVATE)
                .getString(
                    "Face_threshold",
                    "0.8"
                )!!.toDouble()

            if (threshold == -1.0) threshold =
                0.8 // if value is -1 use the default value 0.8
            val md5 = getSharedPreferences(AccountHelper.PREF_NAME, Activity.MODE_PRIVATE)
                .getString(
                    "Face_dat_MD5",
                    ""
                )!!.lowercase(Locale.getDefault())

            compareTimes = 10
            compareInterval = 500
        }
        if (mode != MODE_UNLOCK) {
            if (mode == MODE_UNLOCK_WEB) {
                val path = context.filesDir.parentFile.absolutePath
                if (!hasFaceFile(path, userNum + FACE_SERVER)) {
                    newAlertDialogUtil.showConfirmDialog(
                        "",
                        resources.getString(R.string.without_face_record),
                        resources.getString(R.string.face_lock_sure)
                    ) { dialog: DialogInterface, which: Int ->
                        onUnlockCancel(
                            dialog,
                            which
                        )
                    }
                }
            }
        } else {
            val path = context.filesDir.absolutePath
            if (!hasFaceFile(path, userNum + FACE_FILE_LOCAL)) {
                AlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.without_face_record))
                    .setPositiveButton(resources.getString(R.string.face_lock_sure)) { dialog: DialogInterface, which: Int ->
                        switchToRecordMode(dialog, which)
                    }
                    .setNegativeButton(resources.getString(R.string.face_lock_cancel)) { dialog: DialogInterface, which: Int ->
                        onRecordCancel(dialog, which)
                    }.show()
            }
        }
    }

    private fun switchToRecordMode(dialog: DialogInterface, which: Int) {
        // Only the mode changes. The next frame with a face then writes the local embedding file
        // and reveals the OK button.
        mode = MODE_RECORD
    }

    private fun onRecordCancel(dialog: DialogInterface, which: Int) {
        // Declining to record returns ACTIVITY_RESULT_FACE_RECORD_FAILD and closes the activity.
        setResult(ACTIVITY_RESULT_FACE_RECORD_FAILD)
        finish()
    }

    private fun onUnlockCancel(dialog: DialogInterface, which: Int) {
        // Returns the NO_FILE result with an empty image path.
        finishWithResult(
            ACTIVITY_RESULT_FACE_UNLOCK_NO_FILE,
            ""
        )
    }

    //获取欧式距离
    fun euclideanDistance(embeddings: FloatArray, embeddings_other: FloatArray): Float {
        // Loops over the first array's indices, so the second array must be at least that long.
        // For example, [1,0] against [0,0] gives sqrt(1) = 1.0, which is not below the 1.0 cut-off
        // and counts as a miss.
        var distance = 0f
        for (i in embeddings.indices) {
            val diff = embeddings[i] - embeddings_other[i]
            distance += diff * diff
        }
        distance = Math.sqrt(distance.toDouble()).toFloat()
        return distance
    }

    companion object {
        /**
         * Suffixes appended to userNum. The _lac.dat file lives in filesDir, and the _ser.fdt file
         * lives in its parent directory.
         */
        const val FACE_FILE_LOCAL = "_lac.dat"
        const val FACE_SERVER = "_ser.fdt"
        const val INTENT_EXTRA_MODE = "mode"

        // The Face Embed Mode for recording file.
        const val MODE_RECORD = 1

        // The Face Embed Mode for unlock the application.
        const val MODE_UNLOCK = 0
        const val MODE_UNLOCK_WEB = 2
        /**
         * Result codes returned to the launching activity. Record results are 10 and -10, unlock
         * success is 11, and the unlock failures run from -11 to -14.
         */
        const val ACTIVITY_RESULT_FACE_RECORD_SUCCESS = 10
        const val ACTIVITY_RESULT_FACE_RECORD_FAILD = -10
        const val ACTIVITY_RESULT_FACE_UNLOCK_SUCCESS = 11
        const val ACTIVITY_RESULT_FACE_UNLOCK_FAILD = -11
        const val ACTIVITY_RESULT_FACE_UNLOCK_NO_FACE = -12
        const val ACTIVITY_RESULT_FACE_UNLOCK_NO_FILE = -13
        const val ACTIVITY_RESULT_FACE_UNLOCK_UPDATE_FILE = -14
        /**
         * Set in onCreate and cleared in onDestroy. It is null whenever no instance is alive.
         */
        var faceActivityNew: FaceActivityNew? = null

        // delete the face feature file
        @JvmStatic
        fun deleteFaceFile(context: Context, fileName: String) {
            // Deletes only under filesDir, where the local _lac.dat file lives, and not in the
            // parent directory that holds the server file.
            val file = File(context.filesDir.toString() + File.separator + fileName)
            file.delete()
        }

        val activity: FaceActivityNew?
            get() = faceActivityNew

        @JvmStatic
        fun getInstance(): FaceActivityNew? {
            return activity
        }

        // check whether the face file exists
        @JvmStatic
        fun hasFaceFile(path: String, fileName: String): Boolean {
            // Checks length rather than existence. A missing file has length 0, so both missing
            // and empty files return false.
            val file = File(path + File.separator + fileName)
            Log.e(
                "TopSea:::",
                ("hasFaceFile " + file.exists() + file.absolutePath)
            )

            // only a non-empty file counts as existing
            return file.length() > 0
        }
    }
}
