/*
 * Maps fixed method names to resource ids generated in R, covering strings, view ids, drawables,
 * one style and layouts, so callers reach resources through these methods. Each id is valid only
 * with the matching resource or view call. Some pairs return the same id, such as
 * dlg_progress_default and Dlg_Progress_Default, Payment_App_Name and payment_app_name, Cancel_Pay
 * and cancel_pay, and No_Pay and no_pay. Names that differ only in case, such as CANCEL and cancel
 * or LEPAY_OK and ok, point to separate resources.
 */
package com.lenovo.lsf.payment.link;

import com.lenovo.magicplus.R;

/**
 * 标识对应的资源文件id
 */
public class PaymentLink {

	/*
	 * 默认提示信息
	 * 如果没有配置其他提示信息使用
	 */
	public final static int dlg_progress_default() {
		// RechargeSubmitInterface.hideLoading reads this through getString to restore the progress
		// text; Dlg_Progress_Default returns the same id.
		return R.string.lepay_dlg_progress_default;
	}
	
	/*
	 * 支付取消
	 */
	public final static int CANCEL() {
		// Returns lepay_CANCEL, which is a different string resource from the lepay_cancel
		// returned by cancel().
		return R.string.lepay_CANCEL;
	}
	
	/*
	 * 系统错误
	 */
	public final static int SYSTEM_ERROR() {
		return R.string.lepay_SYSTEM_ERROR;
	}
	
	/*
	 * 非法的系统
	 */
	public final static int ILLEGAL_SYSTEM() {
		return R.string.lepay_ILLEGAL_SYSTEM;
	}
	
	/*
	 * 非法签名
	 */
	public final static int ILLEGAL_SIGN(){
		return R.string.lepay_ILLEGAL_SIGN;
	}
	
	/*
	 * 非法服务
	 */
	public final static int ILLEGAL_SERVICE_TIME_OUT() {
		return R.string.lepay_ILLEGAL_SERVICE_TIME_OUT;
	}
	
	/*
	 * 参数不合法
	 */
	public final static int ILLEGAL_ARGUMENT() {
		return R.string.lepay_ILLEGAL_ARGUMENT;
	}
	
	/**
	 * @return 错误代码
	 */
	public final static int PAY_ERROR() {
		// Despite the return-value comment, this is a string id and not a numeric error code; it
		// becomes text only through getString or a Toast.
		return R.string.lepay_PAY_ERROR;
	}
	
	/**
	 * 功能描述:没有找到指定的商家代码
	 */
	public final static int NOT_EXIST_PARTNER_TYPE_CODE() {
		return R.string.lepay_NOT_EXIST_PARTNER_TYPE_CODE;
	}
	
	/**
	 * 功能描述:该交易不存在
	 */
	public final static int TRADE_NOT_EXIST() {
		return R.string.lepay_TRADE_NOT_EXIST;
	}
	
	/**
	 * 功能描述:不存在该用户
	 */
	public final static int NOT_EXIST_USER() {
		return R.string.lepay_NOT_EXIST_USER;
	}
	
	/**
	 * 功能描述:客户不存在
	 */
	public final static int NOT_EXIST_CUSTOMER() {
		return R.string.lepay_NOT_EXIST_CUSTOMER;
	}
	
	/**
	 * 功能描述:签约的客户不存在
	 */
	public final static int NOT_EXIST_SIGN_CUSTOMER() {
		return R.string.lepay_NOT_EXIST_SIGN_CUSTOMER;
	}
	
	/**
	 * 功能描述:该用户签约协议已失效
	 */
	public final static int CUSTOMER_PROTOCOL_INVALID() {
		return R.string.lepay_CUSTOMER_PROTOCOL_INVALID;
	}
	
	/**
	 * 功能描述:已经存在与外部账号绑定关系的账户ID
	 */
	public final static int OUTUSERID_NOT_BINDING() {
		return R.string.lepay_OUTUSERID_NOT_BINDING;
	}
	
	/**
	 * 功能描述:商家该协议已失效
	 */
	public final static int PARTNER_PROTOCOL_INVALID() {
		return R.string.lepay_PARTNER_PROTOCOL_INVALID;
	}
	
	/**
	 * 功能描述:超出服务额定上限额度
	 */
	public final static int EXCEED_LIMIT() {
		return R.string.lepay_EXCEED_LIMIT;
	}
	
	/**
	 * 功能描述:商户系统出现异常
	 */
	public final static int CONNECTION_ERROR() {
		return R.string.lepay_CONNECTION_ERROR;
	}
	
	/**
	 * 功能描述:余额不足
	 */
	public final static int USER_BALANCE_NOT_ENOUGH() {
		return R.string.lepay_USER_BALANCE_NOT_ENOUGH;
	}
	
	/**
	 * 功能描述:该订单已经处理成功
	 */
	public final static int STATUS_CUSTOMER_HAS_SIGN() {
		return R.string.lepay_STATUS_CUSTOMER_HAS_SIGN;
	}
	
	/**
	 * 功能描述:交易失败
	 */
	public final static int PAY_FAILED() {
		return R.string.lepay_PAY_FAILED;
	}
	
	/**
	 * 功能描述:该交易CUST_SIGN不存在
	 */
	public final static int NOT_EXIST_CUST_SIGN() {
		return R.string.lepay_NOT_EXIST_CUST_SIGN;
	}
	
	/**
	 * 功能描述:重复外部订单
	 */
	public final static int DUPLICATE_OUT_ORDER_NO() {
		return R.string.lepay_DUPLICATE_OUT_ORDER_NO;
	}
	
	/**
	 * 功能描述:没有支付该订单
	 */
	public final static int NO_ACCOUNT_INFO() {
		return R.string.lepay_NO_ACCOUNT_INFO;
	}
	
	/**
	 * 功能描述:系统繁忙，正在充值
	 */
	public final static int STATUS_CUSTOMER_SIGN() {
		return R.string.lepay_STATUS_CUSTOMER_SIGN;
	}
	
	/**
	 * 功能描述:用户账户不存在
	 */
	public final static int TOO_MUCH_TYPE_CODE() {
		return R.string.lepay_TOO_MUCH_TYPE_CODE;
	}
	
	/**
	 * 功能描述:商家请求数据违法
	 */
	public final static int RECHARGE_ILLEGAL_ARGUMENT() {
		return R.string.lepay_RECHARGE_ILLEGAL_ARGUMENT;
	}
	
	/**
	 * 功能描述:服务器繁忙,请稍后再试
	 */
	public final static int RECHARGE_PROBLEM() {
		return R.string.lepay_RECHARGE_PROBLEM;
	}
	
	
	/**
	 * 功能描述:取消充值
	 */
	public final static int UNION_RECHARGE_CANCEL() {
		return R.string.lepay_UNION_RECHARGE_CANCEL;
	}
	
	/**
	 * 功能描述:充值成功
	 */
	public final static int UNION_RECHARGE_FINISH() {
		return R.string.lepay_UNION_RECHARGE_FINISH;
	}
	
	/**
	 * 功能描述:充值
	 */
	public final static int UNION_RECHARGE_BODY() {
		return R.string.lepay_UNION_RECHARGE_BODY;
	}
	
	/**
	 * 功能描述:取消支付
	 */
	public final static int UNION_PAY_CANCEL() {
		return R.string.lepay_UNION_PAY_CANCEL;
	}
	
	/**
	 * 功能描述:支付成功
	 */
	public final static int UNION_PAY_FINISH() {
		return R.string.lepay_UNION_PAY_FINISH;
	}
	
	/**
	 * 功能描述:标题
	 */
	public final static int UNION_PAY_TITLE() {
		return R.string.lepay_UNION_PAY_TITLE;
	}
	
	/**
	 * 功能描述:主体
	 */
	public final static int UNION_PAY_BODY() {
		return R.string.lepay_UNION_PAY_BODY;
	}
	
	/**
	 * 功能描述:网络断开
	 */
	public final static int RECHARGE_NETWORK_BREAK() {
		// The trade observer in RechargeSubmitInterface shows this when the network is no longer
		// connected by the time the result arrives, in which case the query page is not loaded.
		return R.string.lepay_RECHARGE_NETWORK_BREAK;
	}
	
	/**
	 * 功能描述:网络断开
	 */
	public final static int NETWORK_BREAK() {
		// A separate resource from RECHARGE_NETWORK_BREAK and NETWORK_BREAK_FAILURE, although
		// their comments describe the same condition.
		return R.string.lepay_NETWORK_BREAK;
	}
	
	/**
	 * 功能描述:网络异常,请重试
	 */
	public final static int NETWORK_BREAK_FAILURE() {
		// RechargeSubmitInterface.trade shows this when no connected network exists before the
		// trade starts; the trade is then not sent.
		return R.string.lepay_NETWORK_BREAK_FAILURE;
	}
	
	/**
	 * 下载完成提示
	 */
	public static int DLD_FINISH() {
		return R.string.lepay_dld_finish;
	}
	
	/**
	 * 功能描述:低内存无法下载
	 */
	public final static int low_memory_finish() {
		return R.string.lepay_low_memory_finish;
	}
	
	/**
	 * @return 取消支付
	 */
	public final static int Cancel_Pay() {
		// Same id as cancel_pay further down, so changing that one resource changes what both
		// methods yield.
		return R.string.lepay_cancel_pay;
	}
	
	public final static int No_Pay() {
		// Same id as no_pay below.
		return R.string.lepay_no_pay;
	}
	
	public final static int Imagelepay_logo() {
		// A view id, meant for findViewById on a layout that contains that view, not for
		// getString.
		return R.id.lepay_logo;
	}
	/**
	 * @return 支付完成对话框图片
	 */
	public final static int union_finish_icon() {
		// A drawable id, used through getDrawable or an image view rather than as text.
		return R.drawable.lepay_union_finish_icon;
	}
	/**
	 * @return 关闭按钮图片
	 */
	public final static int lepay_close() {
		return R.drawable.lepay_close;	
	}
	/**
	 * @return 支付客户端名字
	 */
	public final static int Payment_App_Name() {
		// Same id as payment_app_name.
		return R.string.lepay_payment_app_name;
	}
	/**
	 * @return 转菊花动画
	 */
	public final static int TransitionDialog() {
		// A style id, for places that expect a theme or style, such as a dialog constructor.
		return R.style.lepay_TransitionDialog;
	}
	/**
	 * @return 转菊花动画文字
	 */
	public final static int Dlg_Progress_Default() {
		// Duplicates dlg_progress_default; both return lepay_dlg_progress_default.
		return R.string.lepay_dlg_progress_default;
	}
	/**
	 * @return 确认
	 */
	public final static int LEPAY_OK() {
		// Returns lepay_OK; ok() returns the separate lepay_ok.
		return R.string.lepay_OK;
	}
	
	public static int lepay_static_version() {
		return R.string.lepay_static_version;
	}
	
	public final static int dialog() {
		// A layout id, for setContentView or a LayoutInflater, not for findViewById.
		return R.layout.lepay_dialog;
	}
	
	public final static int dialog_appname() {
		return R.string.lepay_dialog_appname;
	}
	
	public final static int cancle_image() {
		// A view id inside a layout; findViewById returns null if the inflated layout has no such
		// view.
		return R.id.lepay_cancle_image;
	}
	
	public final static int text() {
		return R.id.lepay_text;
	}
	
	public final static int lepay_progress() {
		return R.id.lepay_progress;
	}
	
	public final static int recharge() {
		// A layout resource, distinct from the view id returned by webview() below.
		return R.layout.lepay_recharge;
	}
	
	public final static int webview() {
		return R.id.lepay_webview;
	}
	
	public final static int network_tip_dialog() {
		return R.layout.lepay_network_tip_dialog;
	}
	
	public final static int error() {
		return R.string.lepay_dld_error;
	}
	
	public final static int sdcarderror() {
		return R.string.lepay_dld_sdcarderror;
	}
	
	public final static int downloadpath() {
		return R.string.lepay_dld_downloadpath;
	}
	
	public final static int downloadplugin_up() {
		return R.string.lepay_dld_plugin_up;
	}
	
	public final static int downloadplugin() {
		return R.string.lepay_dld_plugin;
	}
	
	public final static int downloadplugin_cancel() {
		return R.string.lepay_dld_plugin_cancel;
	}
	
	public final static int downloadplugincancel_cancel() {
		return R.string.lepay_dld_plugincancel_cancel;
	}
	
	public final static int dlg_error_userinfo() {
		return R.string.lepay_dlg_error_userinfo;
	}
	
	public final static int payment_app_name() {
		return R.string.lepay_payment_app_name;
	}
	
	public final static int err_connection_timeout() {
		return R.string.lepay_err_connection_timeout;
	}
	
	public final static int alert_retry() {
		return R.string.lepay_alert_retry;
	}
	
	public final static int dlg_progress_recharge() {
		return R.string.lepay_dlg_progress_recharge;
	}
	
	public final static int dlg_progress_recharge_result(){
		// RechargeSubmitInterface sets this as the activity's transition message just before it
		// loads the result-query URL after a trade.
		return R.string.lepay_dlg_progress_recharge_result;
	}
	
	public final static int dlg_progress_pay() {
		return R.string.lepay_dlg_progress_pay;
	}
	
	public final static int dlg_progress_pay_result() {
		return R.string.lepay_dlg_progress_pay_result;
	}
	
	public final static int dlg_progress_pay_choose() {
		return R.string.lepay_dlg_progress_pay_choose;
	}
	
	public final static int dld_stopdown() {
		return R.string.lepay_dld_stopdown;
	}
	
	public final static int dld_stopdowngoon() {
		return R.string.lepay_dld_stopdowngoon;
	}
	
	public final static int button() {
		return R.string.lepay_dld_button;
	}
	
	public final static int dld_devicenotenough() {
		return R.string.lepay_dld_devicenotenough;
	}
	
	public final static int dld_networkerror() {
		return R.string.lepay_dld_networkerror;
	}
	
	public final static int success() {
		return R.string.lepay_dld_success;
	}
	
	public final static int download_progress() {
		// Returns the string lepay_dld_progress, a different resource from the view id returned by
		// lepay_progress().
		return R.string.lepay_dld_progress;
	}
	
	public final static int download_ok() {
		return R.string.lepay_dld_ok;
	}
	
	public final static int download_cancel() {
		return R.string.lepay_dld_cancel;
	}
	
	public final static int download_goonok() {
		return R.string.lepay_dld_goonok;
	}
	
	public final static int download_gooncancel() {
		return R.string.lepay_dld_gooncancel;
	}
	
	public final static int network_notice_title() {
		return R.string.lepay_dld_network_notice_title;
	}
	
	public final static int network_notice_detail() {
		return R.string.lepay_dld_network_notice_detail;
	}
	
	public final static int network_set() {
		return R.string.lepay_dld_network_set;
	}
	
	public final static int network_retry() {
		return R.string.lepay_dld_network_retry;
	}
	
	public final static int cancel_pay() {
		// Same id as Cancel_Pay above.
		return R.string.lepay_cancel_pay;
	}
	
	public final static int no_pay() {
		// Same id as No_Pay above.
		return R.string.lepay_no_pay;
	}
	
	public final static int cancel() {
		return R.string.lepay_cancel;
	}
	
	public final static int ok() {
		// Returns lowercase lepay_ok, while LEPAY_OK returns the separate lepay_OK.
		return R.string.lepay_ok;
	}
	
	public final static int exit() {
		return R.string.lepay_exit;
	}
	
	public final static int dld_downloadstop() {
		return R.string.lepay_dld_downloadstop;
	}
	
	public final static int dld_filenotfound() {
		return R.string.lepay_dld_filenotfound;
	}
	
	public final static int dld_ioerror() {
		return R.string.lepay_dld_ioerror;
	}
	
	public final static int dld_runtimeerror() {
		return R.string.lepay_dld_runtimeerror;
	}
	
	public final static int dld_downinitfaild() {
		return R.string.lepay_dld_downinitfaild;
	}
	
	public final static int dld_downoverinitfaild() {
		return R.string.lepay_dld_downoverinitfaild;
	}
	
	public final static int dld_downoverpowererr() {
		return R.string.lepay_dld_downoverpowererr;
	}
	
	public final static int dld_downoverdatafaild() {
		// Like every method here, this only returns a generated constant, so a missing resource
		// fails at build time rather than when the method is called.
		return R.string.lepay_dld_downoverdatafaild;
	}
}
