/*
 * Groups a block id and status with the NamedStatus functions the block contains.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class OaBlockInfo {
	public String blockId;
	/**
	 * Stays 1 after the no-argument constructor; the two-argument constructor replaces it with the
	 * value passed.
	 */
	public int blockStatus = 1;
	/**
	 * Starts as an empty list, so getFunctions returns a non-null list until setFunctions(null) is
	 * called.
	 */
	public List<NamedStatus> functions = new ArrayList<>();

	public OaBlockInfo() {
	}

	public OaBlockInfo(String blockId, int blockStatus) {
		this.blockId = blockId;
		this.blockStatus = blockStatus;
	}

	public String getBlockId() {
		return this.blockId;
	}

	public int getBlockStatus() {
		return this.blockStatus;
	}

	public List<NamedStatus> getFunctions() {
		return this.functions;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public void setBlockStatus(int blockStatus) {
		this.blockStatus = blockStatus;
	}

	public void setFunctions(List<NamedStatus> functions) {
		this.functions = functions;
	}

	@Override
	public String toString() {
		// The printout is labelled OaInfo with the key blockID; functions print through each
		// NamedStatus's toString.
		return "OaInfo{" +
				"blockID='" + blockId + '\'' +
				", blockStatus=" + blockStatus +
				", functions=" + functions +
				'}';
	}
}
