/*
 * A 3x3 gesture-password pad. A touch builds an ordered path of cells: ACTION_DOWN must land on a
 * cell to start, moves add each newly crossed cell, and ACTION_UP checks the length, joins the
 * cell indices into a digit string and passes it to the OnCompleteListener, whose false result
 * marks the path as an error. Finished or too-short attempts go to scheduleClear, which queues a
 * ClearPasswordTask on a shared timer; after a listener check, touches stay ignored until reset
 * runs. onMeasure lays out the cell centers and the radius that both onDraw and hitTest rely on.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手势密码键盘
 */
public class LockView extends View {

	/**
	 * 矩阵
	 */
	private LockCell[][] cells = new LockCell[3][3];

	/**
	 * 路线
	 */
	private List<LockCell> path = new ArrayList<LockCell>();

	/**
	 * 是否点击
	 */
	private boolean touching = false;

	/**
	 * 密码清除延迟
	 */
	private long clearDelay = 500;

	/**
	 * 回调接口
	 */
	private OnCompleteListener listener;

	/**
	 * 密码最小位数
	 */
	private int passwordMinLength = 3;

	/**
	 * 键盘是否可以点击
	 */
	private boolean enabled = true;

	/**
	 * 路线的透明度
	 */
	private int pathAlpha = 128;

	/**
	 * 错误线的颜色
	 */
	private int errorColor = Color.parseColor("#fc4b52");

	/**
	 * linePaint is configured once in initCells; its color, alpha and width are set again on every
	 * draw.
	 */
	private Paint linePaint = new Paint();
	/**
	 * onDraw reuses this Path each frame through rewind instead of allocating a new one.
	 */
	private final Path linePath = new Path();

	/**
	 * 格子画笔
	 */
	private Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * 是否展示密码路线
	 */
	private boolean showPath = true;

	/**
	 * 密码盘是否显示
	 */
	private boolean showCells = true;

	/**
	 * 格子圆的半径
	 */
	private float cellRadius = 0.0f;

	/**
	 * 选择的颜色
	 */
	private int mainColor = Color.parseColor("#4e86d8");

	/**
	 * 当前绘制颜色
	 */
	private int currentColor = mainColor;

	/**
	 * 画笔的精细度,描边的粗细
	 */
	private int strokeWidth = 5;

	/**
	 * 内圈间距
	 */
	private int ringPadding = 6;

	/**
	 * True only while the finger is off every cell during a drag, or is re-crossing a cell already
	 * in the path; onDraw then extends the line to lastX and lastY. It is cleared at the start of
	 * each touch event.
	 */
	boolean drawingLine = false;

	float lastX, lastY;

	/**
	 * The field is static, so every LockView shares one daemon timer thread, and clear tasks run
	 * on that thread rather than the UI thread.
	 */
	private static Timer timer = new Timer(true);

	/**
	 * 清除任务
	 */
	private TimerTask clearTask = null;

	/**
	 * lockview构造函数
	 * 
	 * @param context
	 */
    public LockView(Context context) {
        super(context);
        initCells();
    }

    /**
     * lockview构造函数
     *
     * @param context
     * @param attrs
     */
    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCells();
    }


    /**
     * lockview构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public LockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCells();
    }

	/**
	 * 矩阵初始化
	 */
	private void initCells() {
		// 9宫格
		cells[0][0] = new LockCell();
		cells[0][1] = new LockCell();
		cells[0][2] = new LockCell();
		cells[1][0] = new LockCell();
		cells[1][1] = new LockCell();
		cells[1][2] = new LockCell();
		cells[2][0] = new LockCell();
		cells[2][1] = new LockCell();
		cells[2][2] = new LockCell();

		// 设置阵列代码，从0-8
		int index = 0;
		// Row-major numbering gives 0 to 8 from top-left to bottom-right, and single digits keep
		// the password string at one character per cell.
		for (LockCell[] cell : cells) {
			for (LockCell aCell : cell) {
				aCell.index = index++;
			}
		}
		// 初始化画笔
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		// setColor in onDraw overwrites this alpha, which is why onDraw sets pathAlpha again after
		// setting the color.
		linePaint.setAlpha(pathAlpha);
	}

	/**
	 * 设置当前颜色
	 * 
	 * @param color
	 */
	public void setMainColor(int color) {
		mainColor = color;
		// This also resets currentColor, so a path drawn in the error color turns back to the main
		// color on the next draw.
		currentColor = mainColor;
		invalidate();
	}

	/**
	 * 设置当前颜色
	 */
	public void setMainColor(String color) {
		this.mainColor = Color.parseColor(color);
		this.currentColor = this.mainColor;
		invalidate();
	}

	/**
	 * 锁的矩形大小
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The square side is the smaller of the two sizes resolved by View's default measure.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);

		int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

		/** 内容区域的起点 */
		float left, top;

		if (contentWidth > contentHeight) {
			left = getPaddingLeft() + (contentWidth - contentHeight) * 0.5f;
			top = getPaddingTop();
		} else {
			left = getPaddingLeft();
			top = (contentHeight - contentWidth) / 2 + getPaddingTop();
		}
		size = Math.min(contentWidth, contentHeight);
		// size / 5 is integer division done before halving, so size 300 gives a radius of 30, and
		// so does 303. Each circle's diameter is a fifth of the content side. Corner cells touch
		// the edges and the middle row and column sit at the center, so size 300 puts the centers
		// at 30, 150 and 270.
		cellRadius = size / 5 / 2.0f;
		cells[0][0].setPosition(left + cellRadius, top + cellRadius);
		cells[0][1].setPosition(left + size * 0.5f, top + cellRadius);
		cells[0][2].setPosition(left + size - cellRadius, top + cellRadius);
		cells[1][0].setPosition(left + cellRadius, top + size * 0.5f);
		cells[1][1].setPosition(left + size * 0.5f, top + size * 0.5f);
		cells[1][2].setPosition(left + size - cellRadius, top + size * 0.5f);
		cells[2][0].setPosition(left + cellRadius, top + size - cellRadius);
		cells[2][1].setPosition(left + size * 0.5f, top + size - cellRadius);
		cells[2][2].setPosition(left + size - cellRadius, top + size - cellRadius);

	}

	/**
	 * 绘制密码盘和密码路线
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (showCells) {
			for (int i = 0; i < cells.length; i++) {
				for (int j = 0; j < cells[i].length; j++) {
					LockCell cell = cells[i][j];
					if (cell.state == LockCell.STATUS_OFF) {
						// A stroke of width r/2 + p centered on radius 0.75r - p/2 makes a gray
						// ring from r/2 - p out to exactly r; with r = 30 and p = 6 it spans 9 to
						// 30.
						cellPaint.setStrokeWidth(cellRadius * 0.5f + ringPadding);
						cellPaint.setStyle(Paint.Style.STROKE);
						cellPaint.setColor(Color.parseColor("#c0c0c0"));
						canvas.drawCircle(cell.x, cell.y, cellRadius * 0.75f - ringPadding * 0.5f,
								cellPaint);
					} else {
						cellPaint.setStrokeWidth(strokeWidth);
						cellPaint.setStyle(Paint.Style.STROKE);
						if (cell.state == LockCell.STATUS_ERROR) {
							cellPaint.setColor(errorColor);
						} else {
							cellPaint.setColor(mainColor);
						}
						// Offsetting the radius by half the stroke keeps the colored ring's outer
						// edge at cellRadius, matching the unlit ring.
						canvas.drawCircle(cell.x, cell.y, cellRadius - strokeWidth * 0.5f,
								cellPaint);
						cellPaint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(cell.x, cell.y, cellRadius * 0.5f - ringPadding,
								cellPaint);
						cellPaint.setStrokeWidth(ringPadding);
						cellPaint.setStyle(Paint.Style.STROKE);
						// The alpha is applied after the dot is drawn, so only the halo is
						// translucent, and the next cell's setColor resets it. The halo's inner
						// edge, (r - p)/2 - p/2, meets the dot's edge at r/2 - p.
						cellPaint.setAlpha(pathAlpha);
						canvas.drawCircle(cell.x, cell.y,
								(cellRadius - ringPadding) * 0.5f, cellPaint);
					}
				}
			}
		}
		if (showPath) {
			int color = currentColor;
			if (path.size() > 0) {
				final Path drawingPath = linePath;
				drawingPath.rewind();
				for (int i = 0; i < path.size(); i++) {
					LockCell cell = path.get(i);
					if (i == 0) {
						drawingPath.moveTo(cell.x, cell.y);
					} else {
						drawingPath.lineTo(cell.x, cell.y);
					}
				}
				// The trailing segment runs from the last joined cell to the finger.
				if (drawingLine) {
					drawingPath.lineTo(lastX, lastY);
				}
				linePaint.setColor(color);
				linePaint.setAlpha(pathAlpha);
				// The width ((int)(r/2) - p) * 2 equals the lit dot's diameter: r = 30 and p = 6
				// give 18.
				linePaint
						.setStrokeWidth(((int) (cellRadius * 0.5) - ringPadding) * 2);
				canvas.drawPath(drawingPath, linePaint);
			}
		}

	}

	/**
	 * 查找触摸点所在的格子
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private LockCell hitTest(float x, float y) {
		// Returns the first cell, in row-major order, whose center lies strictly within cellRadius
		// of the touch, with the touch coordinates truncated to whole pixels; returns null when no
		// cell does.
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				LockCell cell = cells[i][j];
				if (Math.sqrt((cell.x - (int) x) * (cell.x - (int) x) + (cell.y - (int) y)
						* (cell.y - (int) y)) < cellRadius) {
					return cell;
				}
			}

		}
		return null;
	}

	/**
	 * 重置状态
	 */
	final void reset() {
		// Cells change state only when they join path or through markError on path cells, so
		// resetting the path's cells clears the whole grid.
		for (LockCell cell : path) {
			cell.state = LockCell.STATUS_OFF;
		}
		path.clear();
		currentColor = mainColor;
		enabled = true;
	}

	/**
	 * 触摸事件
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled leaves the gesture unconsumed, so its later events don't
		// arrive here.
		if (!enabled)
			return false;

		drawingLine = false;
		float x = event.getX();
		float y = event.getY();
		LockCell cell = null;
		boolean complete = false;
		int action = event.getAction();
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			// A new touch cancels any pending clear so the old path can't be wiped during the new
			// gesture; reset then clears the old path at once.
			if (clearTask != null) {
				clearTask.cancel();
				clearTask = null;
				Log.d("task", "touch cancel()");
			}
			reset();
			cell = hitTest(x, y);
			// touching is set only when the gesture starts on a cell, so a drag that starts
			// elsewhere never builds a path.
			if (cell != null) {
				touching = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touching) {
				cell = hitTest(x, y);
				if (cell == null) {
					drawingLine = true;
					lastX = x;
					lastY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			cell = hitTest(x, y);
			complete = true;
			touching = false;
			break;
		}

		// The first cell is also added here on ACTION_DOWN, since cell was set there and complete
		// is false.
		if (!complete && touching && cell != null) {
			boolean contains = path.contains(cell);
			if (contains) {
				// Passing back over a cell already in the path adds nothing. With more than two
				// cells, and when that cell isn't the last one, the line just follows the finger.
				if (path.size() > 2
						&& path.get(path.size() - 1).index != cell.index) {
					drawingLine = true;
					lastX = x;
					lastY = y;
				}
			} else {
				cell.state = LockCell.STATUS_ON;
				path.add(cell);
			}
		}

		if (complete) {
			// A one-cell path counts as a plain tap and is dropped without an error, whatever
			// passwordMinLength is.
			if (path.size() == 1) {
				reset();
			} else if (path.size() < passwordMinLength && path.size() > 0) {
				markError();
				scheduleClear();

                Toast.makeText(getContext(), "密码太短,请重新输入!",Toast.LENGTH_SHORT).show();
			} else if (listener != null) {
				// 达到密码最短位数
				if (path.size() >= passwordMinLength) {
					// Touches are blocked while the result is on screen; reset enables them again.
					enabled = false;

					if (listener != null) {
						// Joins the indices in visit order, so top-left, center, bottom-right
						// gives "048".
						StringBuffer sb = new StringBuffer();
						for (LockCell mCell : path) {
							sb.append(mCell.index);
						}
						// A false result only recolors the path; the clear is scheduled either
						// way.
						if (!listener.check(sb.toString())) {
							markError();
						}
					}
					scheduleClear();
				}
			}
		}
		// Requests a redraw after every handled event, and returning true keeps the rest of the
		// gesture coming to this view.
		postInvalidate();
		return true;
	}

	/**
	 * 密码错误标记
	 */
	private void markError() {
		// currentColor sets the path line color in onDraw, so the line turns the error color along
		// with the cells.
		currentColor = errorColor;
		for (LockCell cell : path) {
			cell.state = LockCell.STATUS_ERROR;
		}
	}

	/**
	 * 清除启动
	 */
	private void scheduleClear() {
		// A clearDelay of 1 ms or less clears at once instead of scheduling a task.
		if (clearDelay > 1) {
			if (clearTask != null) {
				// Only one clear is pending at a time, because a new schedule replaces the old
				// one.
				clearTask.cancel();
				Log.d("task", "clearPassword cancel()");
			}
			pathAlpha = 130;
			postInvalidate();
			clearTask = new ClearPasswordTask(this);

			Log.d("task", "clearPassword schedule(" + clearDelay + ")");
			timer.schedule(clearTask, clearDelay);
		} else {
			reset();
			postInvalidate();
		}
	}

	/**
	 * 设置完成回调函数结构
	 */
	public interface OnCompleteListener {
		/**
		 * Receives the digit string of the finished path; returning false marks the path as an
		 * error.
		 */
		boolean check(String password);
	}

    /**
     * 设置手势完成回调
     *
     * @param listener 回调事件
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

	/**
	 * 获取密码
	 * 
	 */
	private String getPassword() {
		// Reads the "password" entry from a private SharedPreferences file named after this
		// object's runtime class name.
		return getContext().getSharedPreferences(this.getClass().getName(),
				Context.MODE_PRIVATE).getString("password", "");
	}

	/**
	 * 获取密码最短长度
	 * 
	 * @return
	 */
	public int getPasswordMinLength() {
		return passwordMinLength;
	}

	/**
	 * 设置密码最短长度
	 * 
	 * @param passwordMinLength
	 */
	public void setPasswordMinLength(int passwordMinLength) {
		// No range check is made; even with a value of 2 or less, a one-cell path is still
		// dropped.
		this.passwordMinLength = passwordMinLength;
	}
}
