package com.raltarel.civetphone.app.ui.editimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.ToastUtil;
import trace.ClickTracer;

/**
 * Draws on a picture before it is sent: started with "imagePath" (the camera's capture or a picked
 * image), shows it with a drawing layer, the colours of {@link ColorPickerAdapter} and undo. Done
 * writes the picture with its strokes to a new JPEG and returns RESULT_OK with "saveImagePath";
 * cancel returns RESULT_CANCELED and leaves the original file alone.
 */
public class EditImageActivity extends BaseActivity {

	private String imagePath;
	private DrawingView drawingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_image);
		imagePath = getIntent().getStringExtra("imagePath");
		Bitmap source = imagePath == null ? null : decodeForScreen(imagePath);
		if (source == null) {
			ToastUtil.show(getResources().getString(R.string.unfind_pic));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		drawingView = new DrawingView(this, source);
		FrameLayout container = (FrameLayout) findViewById(R.id.edit_image_container);
		container.addView(drawingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		RecyclerView colorList = (RecyclerView) findViewById(R.id.edit_image_colors);
		colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		ColorPickerAdapter colorAdapter = new ColorPickerAdapter(this);
		colorAdapter.setListener(new ColorPickerAdapter.OnColorPickedListener() {
			@Override
			public void onColorPicked(int color) {
				drawingView.setColor(color);
			}
		});
		colorList.setAdapter(colorAdapter);

		findViewById(R.id.edit_image_cancel).setOnClickListener(clickListener);
		findViewById(R.id.edit_image_undo).setOnClickListener(clickListener);
		findViewById(R.id.edit_image_done).setOnClickListener(clickListener);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				int id = v.getId();
				if (id == R.id.edit_image_cancel) {
					setResult(RESULT_CANCELED);
					finish();
				} else if (id == R.id.edit_image_undo) {
					drawingView.undo();
				} else if (id == R.id.edit_image_done) {
					save();
				}
			} finally {
				ClickTracer.end();
			}
		}
	};

	/** Decodes the picture, halved while it stays at least as large as the screen's longer side. */
	private Bitmap decodeForScreen(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		int longest = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while (longest / (options.inSampleSize * 2) >= maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Writes the edited picture next to the app's other pictures and hands its path back. */
	private void save() {
		File dir = new File(getFilesDir(), "edited");
		dir.mkdirs();
		File out = new File(dir, "edit_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			drawingView.render().compress(Bitmap.CompressFormat.JPEG, 90, stream);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getResources().getString(R.string.save_failed));
			return;
		}
		Intent data = new Intent();
		data.putExtra("saveImagePath", out.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	/** The picture scaled to fit, with the finger strokes drawn over it in image coordinates. */
	static class DrawingView extends View {
		private final Bitmap source;
		private final List<Path> paths = new ArrayList<Path>();
		private final List<Integer> colors = new ArrayList<Integer>();
		private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Matrix toScreen = new Matrix();
		private final Matrix toImage = new Matrix();
		private int color = Color.RED;
		private Path current;

		DrawingView(Context context, Bitmap source) {
			super(context);
			this.source = source;
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeWidth(Math.max(4f, source.getWidth() / 120f));
		}

		void setColor(int color) {
			this.color = color;
		}

		void undo() {
			if (!paths.isEmpty()) {
				paths.remove(paths.size() - 1);
				colors.remove(colors.size() - 1);
				invalidate();
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			toScreen.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			toScreen.invert(toImage);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.save();
			canvas.concat(toScreen);
			drawLayers(canvas);
			canvas.restore();
		}

		private void drawLayers(Canvas canvas) {
			canvas.drawBitmap(source, 0, 0, null);
			for (int i = 0; i < paths.size(); i++) {
				strokePaint.setColor(colors.get(i));
				canvas.drawPath(paths.get(i), strokePaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float[] point = {event.getX(), event.getY()};
			toImage.mapPoints(point);
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					current = new Path();
					current.moveTo(point[0], point[1]);
					paths.add(current);
					colors.add(color);
					break;
				case MotionEvent.ACTION_MOVE:
					if (current != null) {
						current.lineTo(point[0], point[1]);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					current = null;
					break;
				default:
					return false;
			}
			invalidate();
			return true;
		}

		/** The picture at its own size with every stroke. */
		Bitmap render() {
			Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			drawLayers(new Canvas(out));
			return out;
		}
	}
}
