/*
 * Holds one server response: success, an error code and message for failures, the payload as text,
 * and paging counters. Callers check success first, then parse data themselves into the type they
 * expect.
 */
package com.torsarel.android.ecar.engine.vo;

/**
 * 服务器返回的统一数据结构。data 以字符串读取：对象或数组由 fastjson 转成 JSON 文本
 */
public class ResultData {

	/**
	 * A boxed Boolean, so a response without this field leaves it null rather than false.
	 */
	private Boolean success; // 请求是否成功，服务器必须返回
	private int code; // 失败时的错误码
	private String message;
	private String data;
	/**
	 * The paging ints stay 0 when the response carries no paging.
	 */
	private int pageIndex; // 当前页
	private int totalPage; // 总页数
	private int totalRecord; // 总记录数

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}
}
