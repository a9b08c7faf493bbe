/*
 * Shows a camera preview on a SurfaceView and copies each preview frame into the FaceProgressView
 * passed to the constructor. The SurfaceHolder callbacks drive the camera's lifetime.
 * surfaceCreated opens the camera and installs the frame callback. surfaceChanged sets
 * orientation, preview size, scene and focus modes, starts the preview and resizes the view to the
 * preview's aspect ratio. surfaceDestroyed stops and releases the camera. The destroyed flag and
 * the static instance are set and cleared by these callbacks and are read by the frame callback
 * and by FaceProgressView.
 */
package com.raltarel.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.FaceActivity;

import java.util.List;

import logging.Logger;

/**
 * ClassName: CameraSurfaceView 
 * @Description: 人脸识别相机预览，将预览帧交给FaceProgressView处理
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Set by the constructor and cleared in surfaceDestroyed; FaceProgressView's RecognizeTask
	 * saves the image and finishes only while this is non-null.
	 */
	public static CameraSurfaceView instance;
	public Camera camera;
	public SurfaceHolder holder;
	public FaceProgressView faceView;
	/**
	 * Set true in surfaceDestroyed so that any preview frame delivered after teardown is ignored
	 * by the frame callback; reset to false in surfaceCreated.
	 */
	public boolean destroyed;
	public Context context;

	/**
	 * The FaceProgressView given here receives every preview frame; if it is null, frames are
	 * dropped.
	 */
	public CameraSurfaceView(Context context, FaceProgressView view) {
		super(context);
		
		this.context = context;
		this.faceView = view;
		//保存自身的实例
		instance = this;
		//获取SurfaceHolder用于与SurfaceView交互
		holder = getHolder();
		//将自身的SurfaceHolder.Callback添加到上面的SurfaceHolder
		holder.addCallback(this);
		//SURFACE_TYPE_PUSH_BUFFERS表明该Surface不包含原生数据
		//Surface用到的数据由其他对象提供，在Camera图像预览中就会使用该类型的Surface，有Camera负责提供给预览Surface数据
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Returns null once surfaceDestroyed has run, until another instance is constructed.
	 */
	public static CameraSurfaceView getInstance() {
		return instance;
	}

	public final void setAspectRatio(float aspectRatio) {
		
		//更新该SurfaceView的宽和高的比例
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		int w = this.getWidth();
		// aspectRatio is the shown width/height here, so a portrait 640x480 preview (ratio 0.75) on a
		// 1080 px wide view gives h = 1080 / 0.75 = 1440.
		int h = (int)((float)w / aspectRatio);
		// Layout params are replaced only when the height actually differs, so a repeated
		// surfaceChanged with the same ratio does not request another layout.
		if (h != lp.height) {
			
			lp.height = h;
			lp.width = w;
			this.setLayoutParams(lp);
			this.invalidate();
		}
	}



	/*
	 * 当Surface尺寸发生改变的时触发该方法
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		// camera is null when opening failed in surfaceCreated, which released it and set it to
		// null; in that case nothing is configured or started.
		if (camera == null) {
			return;
		}
		
		//取出Camera的配置为P
		Camera.Parameters parameters = camera.getParameters();
		//Configuration.ORIENTATION_LANDSCAPE表示横屏
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//设置取景为横向
			parameters.set("orientation", "landscape");
			// Landscape shows the sensor image unrotated, while portrait turns it 90 degrees to
			// stay upright.
			camera.setDisplayOrientation(0);
		} else {
			//设置取景为纵向
			parameters.set("orientation", "portrait");
			camera.setDisplayOrientation(90);
		}
		
		//选取最接近640x480的预览尺寸
		int minWidthX = 0;
		// Starting from 0x0, whose squared distance to 640x480 is 640000, the loop keeps the size
		// with the smallest squared distance; ties keep the earlier size because the comparison is
		// strict.
		int minHeightY = 0;
		List<Camera.Size> supportSizes = parameters.getSupportedPreviewSizes();
		for (Camera.Size s : supportSizes) {
			
			Logger.log(Log.DEBUG, "=========faceActivity.Camera.Size==s.width=" + s.width + ",,s.height==" + s.height);
			// Example: from 1280x720 (409600 + 57600 = 467200) and 800x600 (25600 + 14400 =
			// 40000), 800x600 wins; an exact 640x480 scores 0 and cannot be beaten.
			if ((minWidthX - 640) * (minWidthX - 640) + (minHeightY - 480) * (minHeightY - 480) > 
					(s.width - 640) * (s.width - 640) + (s.height - 480) * (s.height - 480)) {
				
				minWidthX = s.width;
				minHeightY = s.height;
			}
		}
		
		// If any setting below throws, the exception is discarded and the preview still starts
		// with whatever parameters the camera already had.
		try {
			//找到了合适的尺寸
			if (minWidthX * minHeightY > 0) {
				//设置预览照片的大小
				parameters.setPreviewSize(minWidthX, minHeightY);
			}
			//设置场景模式为人像模式
			List<String> sceneModes = parameters.getSupportedSceneModes();
			if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_PORTRAIT)) {
				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
			}
			//设置连续对焦模式
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			//重新设置并应用到camera
			camera.setParameters(parameters);
		} catch (Exception e) {
			
		}

		//开始预览
		camera.startPreview();
		
		//获取预览图片的大小
		Camera.Size preViewSize = (camera.getParameters()).getPreviewSize();
		// Inverted to height/width in portrait, where the preview is turned, e.g. 640x480 gives 0.75.
		float aspectRatio = (preViewSize.width * 1.0f) / (preViewSize.height * 1.0f);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			aspectRatio = 1.0f / aspectRatio;
		}
		//更新Surface中图片显示的宽和高之比
		this.setAspectRatio(aspectRatio);
		
	}

	/*
	 * 该方法在刚打开或者重启Camera的时候被执行，按照配置打开相应的Camera，并设置预览图展示
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		
		// Cleared first so frames from the newly opened camera are processed after a surface is
		// re-created.
		destroyed = false;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int cameraId = 0;
		boolean frontCameraExists = false;
		// If several cameras face front, the last one found is opened.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			//查看是否有前置摄像头
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraExists = true;
				cameraId = i;
			}
		}
		
		try {
			//打开前置摄像头
			if (frontCameraExists) {
				camera = Camera.open(cameraId);
			} else {
				//如果不存在前置摄像头，打开默认摄像头
				camera = Camera.open();
			}
			//设置Camera的预览对象
			camera.setPreviewDisplay(holder);
			
			//设置预览帧回调
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				
				/*
				 * 在获取每一帧预览图的时候，系统调取该方法，将图片数据以字节数组形式进行回调
				 */
				public void onPreviewFrame(byte[] data, Camera camera) {
					
					//视图未销毁时才处理该帧
					if (faceView != null && !destroyed) {
						//将二进制形式的图片数据写入faceView
						if (faceView.getmYUVData() == null) {
							//取出Camera的parameters
							try  {
								// Runs only on the first frame, while yuvData is still null, so
								// the image size is read once per FaceProgressView.
								Camera.Parameters parameters = camera.getParameters();
								//记录预览图片的大小
								faceView.setmImageWidth(parameters.getPreviewSize().width);
								faceView.setmImageHeight(parameters.getPreviewSize().height);
								
							} catch(RuntimeException e) {
								e.printStackTrace();
							}
							//为faceView的rgbData和yuvData设置存储数组
							faceView.setmRGBData(new byte[3 * faceView.getmImageWidth() * faceView.getmImageHeight()]);
							// Both buffers are allocated once; every later frame is copied into
							// this same array, so its length stays that of the first frame.
							faceView.setmYUVData(new byte[data.length]);
						}
						//将二进制类型的图片复制到faceView的yuvData上
						System.arraycopy(data, 0, faceView.getmYUVData(), 0, data.length);
						
						//重绘faceView
						faceView.invalidate();
					}
					
				}
				
			});
			
		} catch (Exception e) {
			//如果摄像头发生故障，显示提示信息告知故障并finish FaceActivity
			new AlertDialog.Builder(context).setMessage(this.getResources().getString(R.string.cannot_open_camera)).
			setPositiveButton(this.getResources().getString(R.string.face_lock_sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Finishes the face screen through FaceActivity's static instance when
							// the user confirms the error.
							FaceActivity.getInstance().finish();
						}
			}).show();
			
			//释放占用的相机资源
			if (camera != null) {
				// Releasing here frees the device camera; surfaceChanged and surfaceDestroyed then
				// skip their work because camera is null.
				camera.release();
				camera = null;
			}
		}
		
	}

	/*
	 * 当Surface销毁时触发该方法，停止预览并释放相机
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		// Set before the camera is released so that a frame already queued is not copied into the
		// view.
		destroyed = true;
		if (camera != null) {
			//清除回调函数
			camera.setPreviewCallback(null);
			//停止预览并释放相机的资源
			camera.stopPreview();
			camera.release();
			// Nulling the field lets a later surfaceChanged or surfaceDestroyed skip a camera that
			// is already released.
			camera = null;
		}
		//释放自身实例
		instance = null;
		
	}

}
