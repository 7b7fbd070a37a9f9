/*
 * Fields shared by every response class in this package: ok, error and commondata. Commondata
 * carries a system message, msgnum and latestartid, and the nested Msg holds that message's
 * content and time.
 */
package com.synerix.intention.dto;

/**
 * 接口返回的公共部分：ok为1表示成功，出错时error为错误信息，commondata为消息提示
 */
public class BaseResponse {
	/**
	 * ok is kept as a String, so success is checked by comparing text with "1", not as a number or
	 * boolean.
	 */
	private String ok;
	private String error;
	private Commondata commondata;

	public String getOk() {
		return ok;
	}

	public void setOk(String ok) {
		this.ok = ok;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public Commondata getCommondata() {
		return commondata;
	}

	public void setCommondata(Commondata commondata) {
		this.commondata = commondata;
	}

	public static class Commondata {
		private Msg msg;
		/**
		 * msgnum and latestartid are ints and stay 0 when they are never set.
		 */
		private int msgnum;
		private int latestartid;

		public Msg getMsg() {
			return msg;
		}

		public void setMsg(Msg msg) {
			this.msg = msg;
		}

		public int getMsgnum() {
			return msgnum;
		}

		public void setMsgnum(int msgnum) {
			this.msgnum = msgnum;
		}

		public int getLatestartid() {
			return latestartid;
		}

		public void setLatestartid(int latestartid) {
			this.latestartid = latestartid;
		}

		/**
		 * 系统消息
		 */
		public static class Msg {
			private String content;
			private String time;

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getTime() {
				return time;
			}

			public void setTime(String time) {
				this.time = time;
			}
		}
	}
}
