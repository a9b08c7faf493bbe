/*
 * Enrolls and recognizes one face from NV21 camera frames with the Luxand FSDK face tracker.
 * initialize must run before anything else: it activates the library with a key from the native
 * library, then loads tracker memory from storageDir/name.dat or creates a new tracker with its
 * own parameters. Each frame method converts the frame to 24-bit RGB, mirrors and rotates it, and
 * then either feeds it to the tracker or saves it to a file. enrollFace names a single detected
 * face after userName and saves the memory file, and recognizeFace compares the tracked name with
 * userName. release frees the tracker and shuts the library down.
 */
package com.raltarel.selrano.lockscreen;

import android.content.Context;
import android.text.TextUtils;

import com.luxand.FSDK;

import java.io.File;
import java.util.UUID;

public class LockScreen {
    public String userName="";
    /**
     * Recognition threshold, written into applyTrackerParameters for a new tracker or passed to
     * setThreshold when memory was loaded.
     */
    public double threshold=0.95;
    public String fileName;
    public FSDK.HTracker tracker ;
    public String storageDir="";
    static {
        // Loads the native library that supplies getKey.
        System.loadLibrary("native-lib");
    }

    //rgb:需要用到的member，避免内存抖动
    //nv21:相机取到的帧的原始数据
    //width,height:nv21数据的宽高
    public boolean enrollFace(byte[] rgb, byte[] nv21, int width, int height ) {
        // rgb must hold at least width*height*3 bytes, and it is overwritten with the converted
        // frame.
        if (nv21 == null) return false;
        convertNv21ToRgb(rgb, nv21, width, height);

        FSDK.HImage Image = new FSDK.HImage();
        FSDK.FSDK_IMAGEMODE imagemode = new FSDK.FSDK_IMAGEMODE();
        imagemode.mode = FSDK.FSDK_IMAGE_COLOR_24BIT;
        // The row stride is width*3 because each pixel takes three bytes.
        FSDK.LoadImageFromBuffer(Image, rgb, width, height, width*3, imagemode);

        FSDK.MirrorImage(Image, false);
        FSDK.HImage Mirrored = new FSDK.HImage();
        FSDK.CreateEmptyImage(Mirrored);

        // The rotated copy goes into Mirrored, so its width and height are swapped relative to the
        // input, and the unrotated image is freed right after.
        FSDK.RotateImage90(Image, -1, Mirrored);
        FSDK.FreeImage(Image);

        int face_n = -1;
        long[] IDs = new long[1];
        long[] face_count = new long[1];

        FSDK.FeedFrame(tracker, 0, Mirrored, face_count, IDs);
        FSDK.FreeImage(Mirrored);
        // Enrollment goes ahead only when the tracker reports exactly one face; zero or several
        // faces return false and leave the memory file untouched.
        if (face_count[0] == 1) face_n = 0;

        if (face_n != -1){
            // exactly one face detected
            {//remember face
                // The userName prefix lets recognizeFace match the stored name with a substring
                // check, and the UUID makes each enrollment distinct.
                String id = userName+UUID.randomUUID().toString();  // generate random ID
                setIdName(id, tracker, IDs[face_n]);
            }
            // Writes to trackerFilePath, which initialize sets.
            FSDK.SaveTrackerMemoryToFile(tracker, trackerFilePath);
        return  true;
        } else return false;
    }

    public int recognizeFace(byte[] rgb, byte[] nv21, int width, int height) {
        // Result codes: 0 means not exactly one face, 1 means the face carries a name containing
        // userName, and 2 means one face with no matching name.
        if (nv21 == null) return 0;
        convertNv21ToRgb(rgb, nv21, width, height);

        FSDK.HImage Image = new FSDK.HImage();

        FSDK.FSDK_IMAGEMODE imagemode = new FSDK.FSDK_IMAGEMODE();
        imagemode.mode = FSDK.FSDK_IMAGE_COLOR_24BIT;
        FSDK.LoadImageFromBuffer(Image, rgb, width, height, width*3, imagemode);
        FSDK.MirrorImage(Image, false);
        FSDK.HImage Mirrored = new FSDK.HImage();
        FSDK.CreateEmptyImage(Mirrored);

        FSDK.RotateImage90(Image, -1, Mirrored);
        FSDK.FreeImage(Image);

        //detect faces

        long[] face_count = new long[1]; //can be also > 1
        long[] IDs = new long[1];

        FSDK.FeedFrame(tracker, 0, Mirrored, face_count, IDs);
        FSDK.FreeImage(Mirrored);

        System.out.println("LockScreen...===face_count[0]="+face_count[0]);
        if (face_count[0] == 1){
            String names="";

            long id = IDs[0];
            // An ID of -1 skips the name lookup, so names stays empty and the result is 2.
            if(id!=-1) {
                String[] sName = new String[1];
                FSDK.GetAllNames(tracker, id, sName, 1024); // 1024 is the maximum length of the string, adjust if needed
                if (sName[0] != null) names=sName[0]; // sometimes it is possible get a few names separated with ","
            }

            // The match ignores case and looks for containment, so a stored name made of userName
            // followed by a UUID matches, as does a comma-separated list that includes it.
            if (names!=null && names.length()>0 && names.toLowerCase().contains(userName.toLowerCase())) {
                return 1;//Unlocks
            } else {
                return 2;//alarm
            }
        }else {
            return 0;//none
        }
    }

    public boolean deleteTrackerFile(){
        File trackerFle = new File(trackerFilePath);
        return  trackerFle.exists()?trackerFle.delete():false;
    }

    public  boolean deleteDataFile(Context context,String userName){
        // This path is in the app's data directory and named after userName, which is separate
        // from the tracker file in storageDir.
        String localPath =context.getApplicationInfo().dataDir+"/"+userName+".dat";
        File file = new File(localPath);
        return file.exists()?file.delete():false;
    }

    public boolean hasDataFile(Context context,String userName){
        String localPath =context.getApplicationInfo().dataDir+"/"+userName+".dat";
        File file = new File(localPath);
        // File.length is 0 for a missing file, so this is true only for a file that exists and is
        // not empty.
        return file.length()<=0?false:true;
    }

    public String trackerFilePath;

    public native String getKey();

    public void initialize(String userName,String storageDir,String name,double threshold){
        this.storageDir =storageDir;
        this.threshold = threshold;
        // storageDir and threshold are stored before this check, so they stay set even when the
        // check throws.
        if(TextUtils.isEmpty(name)||TextUtils.isEmpty(userName)){
            throw  new IllegalArgumentException("username or filename isEmpty");
        }
        this.userName=userName;
        this.fileName =name+".dat";
        FSDK.ActivateLibrary(getKey());
        FSDK.Initialize();
        tracker = new FSDK.HTracker();
        trackerFilePath = storageDir+File.separator+fileName;
        // When loading fails, for example because the file is missing, a new empty tracker is
        // created instead.
        int ret_code = FSDK.LoadTrackerMemoryFromFile(tracker, trackerFilePath);
        if(ret_code!=FSDK.FSDKE_OK){
            FSDK.CreateTracker(tracker);
            //init and set tracker
            applyTrackerParameters();
            System.out.println();
        }else {
            // Loaded memory keeps its stored parameters, so only the threshold is reapplied,
            // passed as its decimal string.
            setThreshold(threshold+"");
        }
    }

    public boolean release(){
        FSDK.FreeTracker(tracker);
        // After this call the tracker handle is no longer usable, and initialize must run again
        // before any frame method.
        FSDK.Finalize();
        return true;
    }

    public final void setThreshold(String threshold) {
        FSDK.SetTrackerParameter(tracker, "Threshold",threshold);
    }

    public final void applyTrackerParameters() {
        int[] errpos = new int[1];
        // All parameters go in one semicolon-separated name=value string, and the threshold is the
        // only value built from a field.
        FSDK.SetTrackerMultipleParameters(tracker,
                "ContinuousVideoFeed=true;"+

                        "FacialFeatureJitterSuppression=0;"+

                        "RecognitionPrecision=1;"+

                        // recognition threshold taken from the configured value
                        "Threshold="+threshold+";"+

                        "Threshold2=0.9995;"+

                        "ThresholdFeed=0.97;"+
                        "MemoryLimit=2000;"+
                        "HandleArbitraryRotations=false;"+
                        "DetermineFaceRotationAngle=false;"+
                        "InternalResizeWidth=70;"+
                        "FaceDetectionThreshold=3;",
                errpos);
    }

    public final void setIdName(String id_name, FSDK.HTracker tracker, long ID){
        // The name is changed only while the ID is locked; if locking fails, nothing changes.
        if(FSDK.LockID(tracker, ID) == FSDK.FSDKE_OK){
            // A null or empty name clears the ID's name and purges the ID from tracker memory.
            if (id_name == null || id_name.equals(""))	{
                FSDK.SetName(tracker, ID, "");
                FSDK.PurgeID(tracker, ID);
            }
            else FSDK.SetName(tracker, ID, id_name);
            FSDK.UnlockID(tracker, ID);
        }
    }

    public static void convertNv21ToRgb(byte[] rgb, byte[] data, int width, int height) {
        // The Y plane takes the first size bytes, and the interleaved V/U plane starts at offset
        // size.
        int size = width*height;
        int pixel = 0;
        // Rows 2k and 2k+1 share one chroma row; for example, with width 4, rows 0 and 1 both
        // start reading chroma at offset size.
        for (int row = 0; row < height; row++) {
            // NV21: interleaved V/U pairs follow the Y plane, one pair per 2x2 block
            int uvIndex = (row >> 1) * width + size;
            int u = 0, v = 0;
            for (int col = 0; col < width; col++) {
                int y = (data[pixel]&0xff) - 16;
                if (y < 0) y = 0;
                // A new V,U pair is read on each even column and reused on the odd column that
                // follows it.
                if ((col & 1) == 0) {
                    v = (data[uvIndex++]&0xff) - 128;
                    u = (data[uvIndex++]&0xff) - 128;
                }
                // nR = (int)(1.164 * nY + 1.596 * nV);
                // nG = (int)(1.164 * nY - 0.813 * nV - 0.391 * nU);
                // nB = (int)(1.164 * nY + 2.018 * nU);
                int y1192=1192*y;
                // The coefficients are the commented ones scaled by 1024 (1.164*1024 ≈ 1192), and
                // the later shift by 10 removes that scale.
                int r = (y1192+1634*v);
                int g = (y1192-833*v -400*u);
                int b = (y1192+2066*u);
                // Clipping RGB values to be inside boundaries [ 0 , 0x3FFFF ]
                r = r>262143 ? 262143 : r<0 ? 0 : r;
                g = g>262143 ? 262143 : g<0 ? 0 : g;
                b = b>262143 ? 262143 : b<0 ? 0 : b;
                int pixelStart = pixel*3;
                rgb[pixelStart]= (byte) ((r >> 10) & 0xff);
                rgb[pixelStart + 1] = (byte) ((g >> 10) & 0xff);
                rgb[pixelStart + 2] = (byte) ((b >> 10) & 0xff);
                pixel++;
            }
        }
    }

    public int saveImage(byte[] rgb, byte[] nv21, int width, int height,String fileName ) {

        // Returns -1 for a null frame, otherwise the code returned by SaveImageToFile.
        if (nv21 == null) return -1;
        convertNv21ToRgb(rgb, nv21, width, height);

        FSDK.HImage Image = new FSDK.HImage();
        FSDK.FSDK_IMAGEMODE imagemode = new FSDK.FSDK_IMAGEMODE();
        imagemode.mode = FSDK.FSDK_IMAGE_COLOR_24BIT;
        FSDK.LoadImageFromBuffer(Image, rgb, width, height, width*3, imagemode);

        FSDK.MirrorImage(Image, false);
        FSDK.HImage Mirrored = new FSDK.HImage();
        FSDK.CreateEmptyImage(Mirrored);

        FSDK.RotateImage90(Image, -1, Mirrored);
        FSDK.FreeImage(Image);
        // The fileName parameter, not the field of the same name, names the image file under
        // storageDir.
        int flag = FSDK.SaveImageToFile(Mirrored,this.storageDir+File.separator+fileName);
        FSDK.FreeImage(Mirrored);
        return flag;
    }
}
