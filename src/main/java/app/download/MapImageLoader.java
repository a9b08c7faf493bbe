/*
 * Fetches a 150 by 150 static map image for an alert's coordinates on an AsyncTask and caches it
 * as a file named latitude_longitude in the map image folder. doInBackground reuses the cached
 * file when it exists; otherwise it builds the request with buildMapUrl and saves the reply
 * through downloadToFile. It then sets the alert's icon to a drawable made from that file, or to
 * the default map drawable when no file exists afterwards. onPostExecute does nothing, so the task
 * reads only resources from the ImageView and never sets an image on it.
 */
package app.download;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.raltarel.civetphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.item.AlertItem;
import app.util.ImageUtils;
import selrano.config.AppConstant;
import trace.ClickTracer;

public class MapImageLoader {
	public static void loadMapImage(ImageView imageView, AlertItem theAlert) {
		(new MapImageTask(imageView)).execute(theAlert);
	}

	public static class MapImageTask extends AsyncTask<AlertItem, Void, AlertItem> {
		public ImageView imageView;
		public int width = 150;
		public int height = 150;
		
		public MapImageTask(ImageView imageView) {
			this.imageView = imageView;

		}

		@Override
		public AlertItem doInBackground(AlertItem... alert) {
            // Double.toString here and latitude.toString() in downloadToFile give the same text,
            // so the cache check and the saved file agree; latitude 31.2 and longitude 121.5 give
            // the name 31.2_121.5.
            File file = new File(AppConstant.appFilesPath + File.separator + ImageUtils.mapImgDir +File.separator+Double.toString(alert[0].getLatitude())+"_"+Double.toString(alert[0].getLongitude()));
            boolean downloadSucceed = false;
            if(!file.exists())
            {
	    		try {
	    			String url = buildMapUrl(width, height, alert[0].getLatitude(), alert[0].getLongitude(), true, 0);
	    			
	    			// A non-200 reply writes no file, so it selects the default drawable as an
	    			// IOException does.
	    			downloadToFile(url,alert[0].getLatitude(),alert[0].getLongitude());
	    			downloadSucceed = file.exists();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
            }
            else
            	downloadSucceed = true;
            
    		// Decoding and resource lookup both run on the background thread, and the drawable is
    		// stored on the alert rather than on the view.
    		Drawable d = null;
    		if (downloadSucceed)
            	d = Drawable.createFromPath(file.getPath());//设置Allert的图片
    		else
    			d= imageView.getResources().getDrawable(R.drawable.default_map);
    		alert[0].setIcon(d);
			return alert[0];
		}
		
		public final String downloadToFile(String urlString, Double latitude, Double longitude) throws IOException {
		    int bytesRead;
		    byte[] buffer = new byte[4096];
		    URL url = new URL(urlString);
		    URLConnection connection = url.openConnection();
		    ClickTracer.instrument(connection);
		    HttpURLConnection conn = (HttpURLConnection) connection;
		    conn.setRequestProperty("User-Agent",AppConstant.rootFolderName);
		    conn.connect();
		    // On 200 the body is saved and the cache path returned; any other code returns text
		    // such as "Server returned HTTP 404 Not Found" and writes nothing. doInBackground
		    // ignores the returned text and checks for the file instead.
		    if (ClickTracer.getResponseCode(conn) == HttpURLConnection.HTTP_OK) {
		        InputStream in = ClickTracer.getInputStream(conn);
		        
		    	File path = new File(AppConstant.appFilesPath + File.separator + ImageUtils.mapImgDir);
		    	// Runs on every download; mkdirs leaves an existing folder as it is.
		    	path.mkdirs();
		        File file = new File(AppConstant.appFilesPath + File.separator + ImageUtils.mapImgDir +File.separator+latitude.toString()+"_"+longitude.toString());
		        // The body goes to a ".tmp" name first, so a connection that drops partway leaves no file under the cached name.
		        File part = new File(file.getPath() + ".tmp");
		        OutputStream out = new FileOutputStream(part);
		        while(true) {
		            bytesRead = in.read(buffer);
		            if(bytesRead == -1) {
		                break;
		            }
		            out.write(buffer, 0, bytesRead);
		        }
		        try {
		             out.close();
		             in.close();
		        }
		        catch(IOException ioe) {
		        }
		        part.renameTo(file);
		        conn.disconnect();
		    }
		    else {
		        return "Server returned HTTP "
		            + ClickTracer.getResponseCode(conn) + " "
		            + conn.getResponseMessage();
		    }
		    return AppConstant.appFilesPath + File.separator + ImageUtils.mapImgDir +File.separator+latitude.toString()+"_"+longitude.toString();
		}
		
		/**
		 * Center and marker are written longitude first, then latitude, and the zoom is fixed at
		 * 11. For 150, 150, latitude 31.2, longitude 121.5 and userlType true the URL ends in
		 * ?width=150&height=150&center=121.5,31.2&zoom=11&markers=121.5,31.2&markerStyles=l,
		 */
		public final String buildMapUrl(int width, int height, double lat, double lon, boolean userlType, int zoom) {
	    	String staticapi = "http://api.map.baidu.com/staticimage";
	    	int zoom1 = 11;
	    	String urlString;
	    	StringBuffer urlStringBuffer = new StringBuffer("");
	    	urlStringBuffer.append(staticapi);
	    	urlStringBuffer.append("?");
	    	urlStringBuffer.append("width=");
	    	urlStringBuffer.append(Integer.toString(width));
	    	urlStringBuffer.append("&");
	    	urlStringBuffer.append("height=");
	    	urlStringBuffer.append(Integer.toString(height));
	    	urlStringBuffer.append("&");
	    	urlStringBuffer.append("center=");
	    	urlStringBuffer.append(Double.toString(lon));
	    	urlStringBuffer.append(",");
	    	urlStringBuffer.append(Double.toString(lat));
	    	urlStringBuffer.append("&");
	    	urlStringBuffer.append("zoom=");
	    	urlStringBuffer.append(Integer.toString(zoom1));
	    	// With userlType false the markers and markerStyles parameters are left out.
	    	if(userlType)
	    	{
	        	urlStringBuffer.append("&");
	    		urlStringBuffer.append("markers=");
		    	urlStringBuffer.append(Double.toString(lon));
		    	urlStringBuffer.append(",");
		    	urlStringBuffer.append(Double.toString(lat));
		    	urlStringBuffer.append("&");
		    	urlStringBuffer.append("markerStyles=l,");
	    	}
	    	
	    	urlString = urlStringBuffer.toString();
	    	return urlString;

		}

		@Override
		public void onPostExecute(AlertItem alert) {
		}

	}

}
