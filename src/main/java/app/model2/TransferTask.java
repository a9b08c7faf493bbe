/*
 * Tracks one transfer's name, local path, address, running and paused flags, and start and end
 * times.
 */
package app.model2;

public class TransferTask {
	public String name;
	public String path;
	public String url;
	public boolean running;
	public boolean paused;
	/**
	 * startTime and endTime have setters but no getters, so they are read only through the fields.
	 */
	public long startTime;
	public long endTime;

	public String getName() {
		return this.name;
	}

	public String getPath() {
		return this.path;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isRunning() {
		return this.running;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
