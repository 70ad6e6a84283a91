package com.lenovo.lsf.payment;

/**
 * which is a string code. PaymentDialog passes complete true for "0" and "3", and false for "1".
 */
public interface PaymentDialogCallback {

	/**
	 * 
	 * @param which
	 * 
	 *            <br/>
	 *            0 点击确定 <br/>
	 *            1 点击取消 <br/>
	 *            3对话框取消
	 * @param complete
	 */
	public void onReturnDialog(String which, boolean complete);
}
