/*
 * Lets the user browse local storage and pick one file, returning its path and name to the caller
 * as the activity result. The directory is listed on the calling thread, and a worker thread turns
 * each entry into a TransferTask: running marks a directory, paused marks the synthetic go-up
 * entry, start time holds the modified time, and end time holds the size or entry count. The
 * worker then replaces fileList and posts message 1010 to loadHandler. That handler hands the list
 * to the adapter and calls refreshFileList, whose onSortChanged either rereads the disk or sorts
 * in memory, depending on firstLoad.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.FileSorter;
import com.raltarel.civetphone.model.bean.FileSorter.SortKey;

import app.adapter2.FileListAdapter;
import app.dialog.DialogHelper;
import app.util.ActivityHelper;
import app.model2.TransferTask;
import trace.ClickTracer;
import app.ui.view.AlertDialogView;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionFilesActivity extends BaseActivity { 
	
    /**
     * Current listing shown by the adapter; loadDirectory's worker swaps in a new list, while
     * sortCurrentList refills this same list in place.
     */
    public List<TransferTask> fileList = new ArrayList<TransferTask>();
	public Context context;
	public LinearLayout navigationBar;
	public LinearLayout currentPathPane;
	public ScrollView dropdownNavigation;
	public TextView currentPathView;
	public ImageView pathPaneArrow;
	public ListView listView;
    public FileListAdapter fileAdapter;
    
    public String rootPath;
    public String currentPath;
    public String storageRoot;
    public FileSorter fileSorter;
    public ImageButton actionbarMenu;
    
	/**
	 * Suffixes, with their leading dot, that fileFilter accepts; matching is exact and
	 * case-sensitive, so a name ending in .PDF is not listed.
	 */
	public List<String> allowedExtensions = new ArrayList<String>();
	/**
	 * Upper size bound in bytes for listed files: 57671680 is 55 × 1048576, the 55M named in
	 * fileFilter.
	 */
	public long fileSize = 57671680L;
	/**
	 * Set from the EXTRA_FROM_SELRANO_MAIL intent extra in onCreate; when true the media and image
	 * suffixes are accepted instead of the office ones.
	 */
	public boolean fromSelranoMail = false;
	public static final String EXTRA_FROM_SELRANO_MAIL = "is_from_selrano_mail";
	/**
	 * When true, the next onSortChanged rereads currentPath from disk instead of sorting fileList;
	 * navigation sets it and onSortChanged clears it.
	 */
	public boolean firstLoad = true;

	public DialogHelper progressDialog;
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there;
	 * this is where the worker's listing reaches the UI.
	 */
	public Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			// 1010 is the only message handled, sent by loadDirectory's worker once fileList holds
			// the new listing.
			if(msg.what == 1010) {
				dismissProgressDialog();
				
                //本地文件
                fileAdapter.setFiles(fileList);
                
                //刷新列表
                refreshFileList();
			}
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity);
        initTopBar(getResources().getString(R.string.select_file));
        this.context = CollectionFilesActivity.this;
        
        // .pdf is accepted in both modes; the branch below adds the rest.
        allowedExtensions.add(".pdf");
        
        fromSelranoMail = getIntent().getBooleanExtra(
        		EXTRA_FROM_SELRANO_MAIL, false);
        
    	if(fromSelranoMail){
    		allowedExtensions.add(".3gp");
    		allowedExtensions.add(".mp4");
    		allowedExtensions.add(".rmvb");
    		allowedExtensions.add(".wmv");
    		allowedExtensions.add(".mpg");
    		allowedExtensions.add(".avi");
    		allowedExtensions.add(".mpeg");
    		allowedExtensions.add(".rm");
    		allowedExtensions.add(".mp3");
    		allowedExtensions.add(".pdf");
    		allowedExtensions.add(".bmp");
    		allowedExtensions.add(".pcx");
    		allowedExtensions.add(".tiff");
    		allowedExtensions.add(".gif");
    		allowedExtensions.add(".jpeg");
    		allowedExtensions.add(".tga");
    		allowedExtensions.add(".exif");
    		allowedExtensions.add(".fpx");
    		allowedExtensions.add(".svg");
    		allowedExtensions.add(".psd");
    		allowedExtensions.add(".cdr");
    		allowedExtensions.add(".pcd");
    		allowedExtensions.add(".dxf");
    		allowedExtensions.add(".ufo");
    		allowedExtensions.add(".eps");
    		allowedExtensions.add(".png");
    		allowedExtensions.add(".cdr");
    		allowedExtensions.add(".jpg");
    	} else {
    		allowedExtensions.add(".xls");
    		allowedExtensions.add(".xlsx");
    		allowedExtensions.add(".doc");
    		allowedExtensions.add(".docx");
    		allowedExtensions.add(".ppt");
    		allowedExtensions.add(".pptx");
    	}
    	
        // Paths must be set before initViews, which loads currentPath straight away.
        initPaths();
        initViews();
    }
    
    /**
     * 通知适配器刷新文件列表
     */
    public void onDataChanged(){
    	// Posting to refreshHandler defers the adapter update to a later turn of the main message
    	// loop instead of running it inside the caller.
    	refreshHandler.obtainMessage().sendToTarget();
    }
    
    public Handler refreshHandler = new Handler() {
        
        public void handleMessage(android.os.Message msg) {
        	fileAdapter.setFiles(fileList);
            super.handleMessage(msg);
        };
    };
    
    /**
     * 显示父级目录
     */
    public final View createDropdownItem(int indent, boolean isTopLvl,
            String fullPath, int start, int end) {
        // Builds one breadcrumb row: the label is fullPath[start, end) and the tag is the prefix
        // fullPath[0, end), which dropdownItemClickListener navigates to. For
        // "/storage/emulated/0" with start 9 and end 17, the label is "emulated" and the tag is
        // "/storage/emulated".
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dropdownItem = inflater
                .inflate(R.layout.dropdown_item, null);
        View item = dropdownItem.findViewById(R.id.list_item);
        ImageView icon = (ImageView) dropdownItem
                .findViewById(R.id.item_icon);
        TextView name = (TextView) dropdownItem.findViewById(R.id.path_name);
        item.setPadding(indent, 0, 0, 0);
        // toggleDropdown passes true for the root row, the storage root row and the first segment
        // row, so those rows get the folder icon and deeper rows get the root icon.
        icon.setImageResource(isTopLvl ? R.drawable.dropdown_icon_folder : R.drawable.dropdown_icon_root);
        String text = fullPath.substring(start, end);
        // An empty label, which the leading slash of an absolute path produces, is shown as "/".
        name.setText(text.isEmpty() ? "/" : text);
        dropdownItem.setOnClickListener(dropdownItemClickListener);
        dropdownItem.setTag(fullPath.substring(0, end));
        return dropdownItem;
    }
    
	public boolean isSDCardReady() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
    
    public final void initPaths(){
        // rootPath and storageRoot are the two tops where no go-up entry is added. Without mounted
        // external storage, both currentPath and storageRoot fall back to the system root
        // directory.
        rootPath = "/";
        if(isSDCardReady()){
        	currentPath = Environment.getExternalStorageDirectory().getPath();
        	storageRoot = Environment.getExternalStorageDirectory().getPath();
        } else {
        	currentPath = Environment.getRootDirectory().getPath();
        	storageRoot = Environment.getRootDirectory().getPath();
        }
    }
    
    public final void initViews(){
    	this.navigationBar = (LinearLayout)findViewById(R.id.navigation_bar);
    	// The navigation bar is shown only when external storage is mounted.
    	this.navigationBar.setVisibility(isSDCardReady()?View.VISIBLE:View.GONE);
    	
        this.currentPathPane = (LinearLayout)findViewById(R.id.current_path_pane);
        this.dropdownNavigation = (ScrollView)findViewById(R.id.dropdown_navigation);
        this.currentPathView = (TextView)findViewById(R.id.current_path_view);
        this.currentPathView.setText(currentPath);
        this.pathPaneArrow = (ImageView)findViewById(R.id.path_pane_arrow);
        this.currentPathPane.setOnClickListener(pathPaneClickListener);
        
		progressDialog = new DialogHelper(this);
        
        this.listView = (ListView) findViewById(R.id.listView);
        // The adapter starts with the empty fileList; later listings reach it through setFiles.
        fileAdapter = new FileListAdapter(context, fileList);  
        listView.setAdapter(fileAdapter);
        
        // Starts the first background load; onSortChanged at the end of this method then runs
        // while firstLoad is still true and starts another.
        loadDirectory(currentPath);
        
        //configure listener 
        listView.setOnItemClickListener(itemClickListener);
        
        actionbarMenu = (ImageButton) findViewById(R.id.actionbar_menu);
        actionbarMenu.setVisibility(View.VISIBLE);
        actionbarMenu.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
				PopupMenu menu;
					// The theme index picks the matching menu style and sort menu resource; any
					// value other than 0 or 1 uses the third pair.
					if(AppContext.themeIndex==0){
						Context conChinese = new ContextThemeWrapper(CollectionFilesActivity.this, R.style.top_bar_files_menu1);
						menu = new PopupMenu(conChinese, actionbarMenu);
						menu.getMenuInflater().inflate(R.menu.file_sort_menu1, menu.getMenu());
					}else if(AppContext.themeIndex==1){
						Context conChinese = new ContextThemeWrapper(CollectionFilesActivity.this, R.style.top_bar_files_menu2);
						menu = new PopupMenu(conChinese, actionbarMenu);
						menu.getMenuInflater().inflate(R.menu.file_sort_menu2, menu.getMenu());
					}
					else{
						Context conChinese = new ContextThemeWrapper(CollectionFilesActivity.this, R.style.top_bar_files_menu3);
						menu = new PopupMenu(conChinese, actionbarMenu);
						menu.getMenuInflater().inflate(R.menu.file_sort_menu, menu.getMenu());
					}
				
				// 通过反射强制显示菜单图标
				try {
		            // PopupMenu keeps its helper in a private field named mPopup, and calling
		            // setForceShowIcon(true) on it makes the menu show item icons. Any failure
		            // here is only logged, and the menu still opens without icons.
		            Field[] fields = menu.getClass().getDeclaredFields();
		            for (Field field : fields) {
		                if ("mPopup".equals(field.getName())) {
		                    field.setAccessible(true);
		                    Object menuPopupHelper = field.get(menu);
		                    Class<?> cls = Class.forName(menuPopupHelper.getClass().getName());
		                    Method setForceIcons = cls.getMethod("setForceShowIcon", boolean.class);
		                    setForceIcons.invoke(menuPopupHelper, true);
		                    break;
		                }
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Each sort item re-sorts through onSortChanged and consumes the click;
						// unknown ids return false so the event passes on.
						switch (item.getItemId())
						{
						
						case R.id.menu_File_sort_name:
							onSortChanged(SortKey.name);
							return true;
						
						case R.id.menu_File_sort_type:
							onSortChanged(SortKey.type);
							return true;
							
						case R.id.menu_File_sort_date:
							onSortChanged(SortKey.date);
							return true;
							
						case R.id.menu_File_sort_size:
							onSortChanged(SortKey.size);
							return true;
							
						default:
							return false;
						}
					}
				});
				menu.show();
				} finally {
					// The finally block pairs onClickStart with onClickEnd even when building the
					// menu throws.
					ClickTracer.onClickEnd();
				}
				}
		});
        
        // The sorter must exist before onSortChanged, which reads its key.
        fileSorter = new FileSorter();
		fileSorter.setSortKey(SortKey.name);
		onSortChanged(SortKey.name);
        
        new ActivityHelper(this);
    }
    
    /**
     * True unless path equals "/" or storageRoot exactly; loadDirectory adds the go-up entry only
     * when this is true.
     */
    public final boolean isNotRootPath(String path){
    	return !(path.equals(rootPath) || path.equals(storageRoot));
    }

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ClickTracer.onItemClickStart(view, position);
			try {
			// Setting firstLoad makes the refreshFileList call below reread the directory rather
			// than only sort it.
			firstLoad = true;
			applyDropdownVisibility(false);
			// The row's file_name view carries that row's TransferTask as its tag.
			TransferTask message = (TransferTask)view.findViewById(R.id.file_name).getTag();
			// Not running means a plain file: its full path and name go back to the caller with
			// RESULT_OK, and the picker closes.
			if(!message.isRunning()){
				
				currentPath = currentPath + File.separator + message.getName();
				
				Intent intent = new Intent();
				intent.putExtra("path", currentPath);
				intent.putExtra("name", message.getName());
				setResult(RESULT_OK, intent);
				finish();
				
			} else {
				// 正在加载时忽略目录点击
				if(fileAdapter.pendingRefresh){
					// Returning inside try still runs the finally, so the tracer end call is not
					// skipped.
					return;
				}
				
				// The paused entry is the go-up row, whose path is the directory being shown, and
				// the new path is cut at that path's last slash. For "/storage/emulated" the slash
				// is at 8, giving "/storage"; for "/system" it is at 0, so the root is used.
				if(message.isPaused()){
					if(message.getPath().lastIndexOf("/") == 0){
						currentPath = rootPath;
					} else {
						currentPath = currentPath.substring(0, message.getPath().lastIndexOf("/"));
					}
				} else {
					// Entering a subdirectory from the root yields "//name", which getDisplayPath
					// later rewrites to "/name".
					currentPath = currentPath + File.separator + message.getName();
				}
				// loadDirectory returns before its worker finishes, so setFiles here still passes
				// the previous fileList; the new listing arrives through loadHandler.
				loadDirectory(currentPath);
		        fileAdapter.setFiles(fileList);
		        refreshFileList();
			}
			} finally {
				ClickTracer.onItemClickEnd();
			}
		};
	};
	
	/**
	 * Updates the path label, then re-sorts by name, reloading from disk when firstLoad is set;
	 * any key chosen from the menu is replaced by name here.
	 */
	public void refreshFileList(){
		updatePathText();
		onSortChanged(SortKey.name);
	};
	
	public final void updatePathText(){
        this.currentPathView.setText(getDisplayPath(currentPath));
	}
	
	/**
	 * Returns path unchanged except for a leading "//". That prefix is cut to one slash and also
	 * written back to currentPath, so later joins and up-navigation start from the shortened form.
	 */
	public String getDisplayPath(String path){
		String displayPath = path;
		if(path.startsWith(storageRoot)){
			displayPath = storageRoot + path.substring(storageRoot.length());
		} else if(path.equals(rootPath)){
			displayPath = path;
		} else if(path.startsWith("//")){
			currentPath = path.substring(1);
			displayPath = path.substring(1);
		}
		return displayPath;
	}
    
    /**
     * Lists path with fileFilter on the calling thread and shows the wait dialog, then builds
     * TransferTask items on a worker thread. The returned list is the one the worker fills, so it
     * may still be empty when this returns. If listFiles gives null, for example for an unreadable
     * path, only the go-up entry is listed, when one applies.
     */
    public List<TransferTask> loadDirectory(final String path){
    	List<TransferTask> result = new ArrayList<TransferTask>();
        final File[] children = (new File(path)).listFiles(fileFilter);
        if(progressDialog != null && !progressDialog.isShowing()){
        	showProgressDialog(getResources().getString(R.string.wait_for_moment));
		}
	        new Thread() {
				@Override
				public void run() {
					super.run();
					
					if(null != children){
						if(children.length>0){
					        // Marks the adapter busy when the listing is non-empty; directory
					        // clicks are ignored while this flag is true.
					        fileAdapter.pendingRefresh = true;
						}
				        for (int i = 0; i < children.length; i++) {
				        	File child = children[i];
				    		TransferTask fileItem = new TransferTask();
				    		fileItem.setName(child.getName());
				    		fileItem.setPath(child.getPath());
				    		fileItem.setStartTime(child.lastModified());
				    		// Directories are flagged running and sized by their direct entry
				    		// count; files carry their byte length.
				    		if(child.isDirectory()){
				    			fileItem.setRunning(true);
				    			fileItem.setEndTime(getFileSize(child, true));
				    		} else {
				    			fileItem.setRunning(false);
				    			fileItem.setEndTime(getFileSize(child, false));
				    		}
				    		fileItem.setPaused(false);
				    		// Entries named ".SELRANO" are left out of the listing.
				    		if(child.getName().equals(".SELRANO")){
				    			continue;
				    		} else {
				    			result.add(fileItem);
				    		}
				    	}
					}
			        
			        // The go-up entry is named from Select_document, points at the listed
			        // directory and is the only item with paused set. It is inserted first but
			        // goes through the same sort as the rest.
			        if(isNotRootPath(path)){
			        	TransferTask fileItem = new TransferTask();
			    		fileItem.setName(getResources().getString(R.string.Select_document));
			    		fileItem.setPath(path);
			    		fileItem.setStartTime(0);
			    		fileItem.setRunning(true);
			    		fileItem.setEndTime(0);
			    		fileItem.setPaused(true);
			    		result.add(0, fileItem);
			        }

			        // fileList is replaced before the message is sent, so the handler sees the
			        // finished list.
			        fileList = result;
			        
			        loadHandler.sendEmptyMessage(1010);
				}
			}.start();
        return result;
    };

    /**
     * Produces the value stored as a TransferTask's end time; any exception from FileUtils is
     * logged and gives 0.
     */
    public long getFileSize(File file, boolean isDirectory){
    	long fileSize = 0;
		try {
			if(isDirectory){
				fileSize = FileUtils.getEntrySize(file, true);
			} else {
				fileSize = FileUtils.getEntrySize(file, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return fileSize;
    }
    
	public void showProgressDialog(String showMessage) {
		AlertDialogView alertDialogView=new AlertDialogView(context);
		alertDialogView.setCenterProgressDialog(showMessage);
		// The back key dismisses the dialog and is consumed; other keys pass through.
		progressDialog.showProgressDialogWithKey("", showMessage,
				new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							dismissProgressDialog();
							return true;
						}
						return false;
					}
				},true);
	};
	
	public void dismissProgressDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending 1010 message, so a worker that finishes after destruction cannot
		// update the adapter through loadHandler.
		loadHandler.removeCallbacksAndMessages(null);

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	public static class FileUtils {

		/**
		 * Returns the number of direct children of f, creating f as a directory first if it is
		 * missing. It returns -1 if f still does not exist, and 0 for a regular file or an
		 * unreadable directory, where listFiles gives null.
		 */
		public static int countEntries(File f) throws Exception {

			if (!f.exists()) {
				f.mkdir();
			}

			if (!f.exists()) {
				return -1;
			}

			int nodeCount = 0;
			if (f.listFiles() == null) {
				 nodeCount = 0;
			} else {
				if(f.isDirectory()){
					if(f.listFiles().length == 0){
						nodeCount = 0;
					}else{
						nodeCount = f.listFiles().length;
					}
				}else{
					nodeCount = f.listFiles().length;
				}
			}

			return nodeCount;
		}
		
		/**
		 * For a directory, gives its entry count with -1 raised to 0; for a file, gives its length
		 * in bytes.
		 */
		public static long getEntrySize(File f, boolean isDirectory) throws Exception{
			long nodeCount = 0;
			if(isDirectory){
				nodeCount = countEntries(f);
				if(nodeCount < 0){
					nodeCount = 0;
				}
			}else{
				nodeCount = f.length();
			}
			return nodeCount;
		}

	}
	
    public View.OnClickListener pathPaneClickListener = new View.OnClickListener(){
        public void onClick(View v) {
        	ClickTracer.onClickStart(v);
        	try {
			// Only the current path pane toggles the breadcrumb dropdown.
			if (v.getId() == R.id.current_path_pane){
            	toggleDropdown();
            }
        	} finally {
        		ClickTracer.onClickEnd();
        	}
        }
    };
    
    public View.OnClickListener dropdownItemClickListener = new View.OnClickListener(){
        public void onClick(View v) {
        	ClickTracer.onClickStart(v);
        	try {
        	firstLoad = true;
        	// The tag is the path prefix set in createDropdownItem; the empty prefix from the
        	// leading slash means the root.
        	String path = (String) v.getTag();
        	applyDropdownVisibility(false);
        	if(path.isEmpty()){
        		currentPath = rootPath;
        	} else {
        		currentPath = path;
        	}
        	// Because firstLoad is set, this reloads the chosen directory.
        	refreshFileList();
        	} finally {
        		ClickTracer.onClickEnd();
        	}
        }
    };
    
    public final void applyDropdownVisibility(boolean visible){
        dropdownNavigation.setVisibility(visible?View.VISIBLE:View.GONE);
        // The arrow follows the visibility read back from the view: up when open, down when
        // closed.
        pathPaneArrow.setImageResource(dropdownNavigation.getVisibility() == View.VISIBLE ?
        		R.drawable.arrow_up : R.drawable.arrow_down);
    }
    
    public void toggleDropdown(){
        if(dropdownNavigation.getVisibility() != View.VISIBLE){
            LinearLayout dropdownNavigationList =
                    (LinearLayout)dropdownNavigation.findViewById(R.id.dropdown_navigation_list);
            
            dropdownNavigationList.removeAllViews();
            
            String path = currentPath;
            int start = 0;
            int indent = 0;
            boolean topLevelItem = true;
            
            // Fixed rows for "/" and the storage root come first, followed by one row per path
            // segment.
            dropdownNavigationList.addView(createDropdownItem(indent, topLevelItem, rootPath , 0, 1));
            
            dropdownNavigationList.addView(createDropdownItem(indent, topLevelItem, storageRoot , 0, storageRoot.length()));
            
            // Each pass adds the segment ending at the next slash and indents deeper rows by 20
            // more pixels; the text after the last slash gets no row. For "/storage/emulated/0"
            // the segment rows are "/" (from the empty segment), "storage" and "emulated".
            while(start != -1 && !path.equals("/")){
                int end = path.indexOf("/", start);
                if(end == -1) break;
                dropdownNavigationList.addView(createDropdownItem(indent, topLevelItem, path , start, end));
                indent += 20;
                start = end + 1;
                topLevelItem = false;
            }
            if(dropdownNavigationList.getChildCount() > 0){
            	applyDropdownVisibility(true);
            }
        } else {
        	applyDropdownVisibility(false);
        }
    }

	public FileFilter fileFilter = new FileFilter() {
		public boolean accept(File f) {
			// Directories always pass so they can be browsed; a file must be at most fileSize
			// bytes and end in an allowed suffix.
			if (f.isDirectory()) {
				return true;
			} else {
				if (f.length() > fileSize) {	//do not send file size large than 55M 
					return false;
				}
				int lastPoint = f.getName().lastIndexOf(".");
				// lastPoint > 0 rejects names with no dot and names whose only dot is the first
				// character, such as ".pdf".
				if (lastPoint > 0) {
					String suffix = f.getName().substring(lastPoint);
					if (allowedExtensions.contains(suffix)) {
						return true;
					}
				}
				return false;
			}
		}
	};
    
	/**
	 * Stores the new key, then either reloads or re-sorts.
	 */
	public void onSortChanged(SortKey sortKey) {
		if(fileSorter.getSortKey()!=sortKey){
			fileSorter.setSortKey(sortKey);
		}
		// Navigation sets firstLoad so that the next sort reads the disk. loadDirectory's worker
		// fills the listing later; it arrives through loadHandler, which sorts it.
		if (firstLoad) {
			loadDirectory(currentPath);
        	firstLoad = false;
		} else {
			sortCurrentList(fileList, fileSorter);
		}
	}

	/**
	 * Sorts a copy, then clears and refills this.fileList in place. The copy is needed because
	 * list is usually fileList itself, which clear would empty. An empty list is left alone and no
	 * adapter refresh is posted.
	 */
	public void sortCurrentList(List<TransferTask> list, FileSorter sorter) {
		if(list.size() > 0){
			List<TransferTask> files = new ArrayList<TransferTask>();
			files.addAll(list);
			
			Collections.sort(files, sorter.getComparator());
			
			this.fileList.clear();
			this.fileList.addAll(files);
			
			onDataChanged();
		}
    }
}
