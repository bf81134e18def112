package com.parablu.pcbd.domain;

/**
 * One attempt of a backup batch. Timestamps and the file count are objects, since a document may
 * lack them.
 */
public class BackupAttempt {

	private Long batchStartTimestamp;
	private Long batchEndTimestamp;
	/**
	 * Kept as the stored text, for example "1 MB" in the tests, not as a number.
	 */
	private String uploadedSize;
	private Long totalNoOfFiles;
	private String status;
	/**
	 * Text, not a number; the tests store "911", "0" and an empty string.
	 */
	private String errorCode;

	public void setBatchStartTimestamp(Long batchStartTimestamp) {
		this.batchStartTimestamp = batchStartTimestamp;
	}

	public void setBatchEndTimestamp(Long batchEndTimestamp) {
		this.batchEndTimestamp = batchEndTimestamp;
	}

	public void setUploadedSize(String uploadedSize) {
		this.uploadedSize = uploadedSize;
	}

	public void setTotalNoOfFiles(Long totalNoOfFiles) {
		this.totalNoOfFiles = totalNoOfFiles;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
