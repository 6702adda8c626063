/*
 * Shared table of result codes, each an ICodeMsg built once when the class loads. Zero is success,
 * INFO_BASE plus an offset marks a success with a note, and ERROR_BASE plus an offset marks an
 * error, grouped into the ranges named in the section comments. Messages containing %s are
 * templates; callers such as the processor's transMsg fill them through format.
 */
package co.evvibex.msg.utils;

import icp.utils.CodeMsg;
import icp.utils.ICodeMsg;

public class MsgProcErrCodes {

	public static final String CATEGORY = "Srv.Biz";
	public static final int ERROR_BASE = 5000;
	public static final int INFO_BASE = 10;

	/**
	 * Each call makes a new CodeMsg; the constants below hold the only instances used for each
	 * code.
	 */
	public static ICodeMsg codeMessage(int code, String defaultMsg) {
		return new CodeMsg(code, defaultMsg);
	}

	public static final ICodeMsg OK =
			codeMessage(0, "成功");

	/**
	 * 10 + 1 gives code 11, still a success code, kept clear of the error range that starts at
	 * 5000.
	 */
	public static final ICodeMsg OK_NO_SCRIPT = codeMessage(INFO_BASE + 1, "交易成功,不需要执行脚本");

	// ********< ERROR CODES >********
	// ---( General Error 5000~5050 )---
	public static final ICodeMsg SYS_ERROR = codeMessage(ERROR_BASE + 1, "系统错误");
	public static final ICodeMsg CONNECTION_ERROR = codeMessage(ERROR_BASE + 2,"连线异常");

	public static final ICodeMsg FILE_IO_ERROR = codeMessage(ERROR_BASE + 3, "文档存取错误");
	public static final ICodeMsg EMPTY_VALUE_ERROR = codeMessage(ERROR_BASE + 4,"空值的错误(必须要有值)");
	public static final ICodeMsg OPERATION_FAILED = codeMessage(ERROR_BASE + 5,"操作或处理失败");
	public static final ICodeMsg GENERATE_BANK_ORDERID_FAILED = codeMessage( //$NON-NLS-1$
			ERROR_BASE + 7, "后台订单号码获取失败"); //$NON-NLS-1$

	/**
	 * Code 5009; its single %s takes the exception message in the processor's generic catch.
	 */
	public static final ICodeMsg SYS_ERROR2 = codeMessage(ERROR_BASE + 9, //$NON-NLS-1$
			"系统错误: %s"); //$NON-NLS-1$

	// ---( DB Error )---
	public static final ICodeMsg DB_ERROR = codeMessage(ERROR_BASE + 10, "数据库错误");
	public static final ICodeMsg DB_QUERY_ERROR = codeMessage(ERROR_BASE + 11,"数据查询(读取)错误");
	public static final ICodeMsg DB_QUERY_NODATA_ERROR = codeMessage(
			ERROR_BASE + 12, "查无数据");
	public static final ICodeMsg DB_WRITE_ERROR = codeMessage(ERROR_BASE + 13,"数据写入错误");
	public static final ICodeMsg DB_DEL_ERROR = codeMessage(ERROR_BASE + 14,"数据删除错误");
	public static final ICodeMsg DB_UPD_ERROR = codeMessage(ERROR_BASE + 15,"数据删除错误");

	// ---( Service Error 5100~5200 )---
	// ---Service : FEP Error--- 5120~5150
	public static final ICodeMsg FEP_RETRIVE_DATA_FAILED = codeMessage(
			ERROR_BASE + 120 + 11, "前置服务取读取数据失败"); //$NON-NLS-1$
	/**
	 * Offsets add up: 5000 + 120 + 12 gives 5132.
	 */
	public static final ICodeMsg FEP_STORE_DATA_FAILED = codeMessage(ERROR_BASE
			+ 120 + 12, "前置服务取缓存数据失败"); //$NON-NLS-1$

	// ---Service : State Error--- 5140~5160
	public static final ICodeMsg STATE_PUT_FAILED = codeMessage(ERROR_BASE
			+ 140 + 1, "状态缓存失败 (cat=%s,sid=%s,name=%s)"); //$NON-NLS-1$
	/**
	 * Code 5142; its three placeholders are filled in the order category, session id, name.
	 */
	public static final ICodeMsg STATE_GET_FAILED = codeMessage(ERROR_BASE
			+ 140 + 2, "状态读取失败 (cat=%s,sid=%s,name=%s)"); //$NON-NLS-1$

	// ---Service : 交易验章(Mac)--- 5150~5200
	public static final ICodeMsg ORDER_MAC_VERIFY_FAILED = codeMessage( //$NON-NLS-1$ 
			ERROR_BASE + 150 + 1, "订单信息验章失败(商户号:%s, 订单号: %s)"); //$NON-NLS-1$
	/**
	 * Code 5152; like the other order MAC codes it takes the merchant number first, then the order
	 * number.
	 */
	public static final ICodeMsg ORDER_MAC_VERIFY_ERROR = codeMessage( //$NON-NLS-1$ 
			ERROR_BASE + 150 + 2, "无法验证订单信息(商户号:%s, 订单号: %s)"); //$NON-NLS-1$
	public static final ICodeMsg ORDER_MAC_VERIFY_ERROR2 = codeMessage( //$NON-NLS-1$ 
			ERROR_BASE + 150 + 3, "订单信息不足，无法验证订单信息(商户号:%s, 订单号: %s)"); //$NON-NLS-1$
	public static final ICodeMsg PAYMENT_RESULT_GENMAC_ERROR = codeMessage( //$NON-NLS-1$ 
			ERROR_BASE + 150 + 4, "无法生成付款结果签章(商户号:%s, 订单号: %s)"); //$NON-NLS-1$
	public static final ICodeMsg INVALID_ORDER_INFO = codeMessage(ERROR_BASE + 150 + 5, "订单数据错误");//$NON-NLS-1$

	// ---Service : Crypto--- 5160~5200
	public static final ICodeMsg CRYPTO_ERROR = codeMessage(ERROR_BASE + 160,
			"信息加解密失敗"); //$NON-NLS-1$
	/**
	 * CRYPTO_ERROR uses the range base 5160 itself, so this entry is 5161.
	 */
	public static final ICodeMsg EP_MAC_VERIFY_FAILED = codeMessage(ERROR_BASE
			+ 160 + 1, "電子錢包信息验章失败"); //$NON-NLS-1$
	public static final ICodeMsg EP_MAC_CALC_FAILED = codeMessage(
			ERROR_BASE + 160 + 2, "電子錢包信息驗證碼產生失敗"); //$NON-NLS-1$

	// ---Service : 后台互动--- 5200~5250
	public static final ICodeMsg BANK_CONNECT_ERROR = codeMessage(ERROR_BASE
			+ 200 + 11, "后台连线错误");
	public static final ICodeMsg BANK_REQUEST_ERROR = codeMessage(
			ERROR_BASE + 200 + 12, "后台请求过程中发生错误");
	public static final ICodeMsg BANK_RESPONSE_ERROR = codeMessage(
			ERROR_BASE + 200 + 13, "后台响应错误");
	/**
	 * Code 5214; the backend's error code goes in the quoted %s.
	 */
	public static final ICodeMsg BANK_RESPONSE_ERROR2 = //$NON-NLS-1$
	codeMessage(ERROR_BASE + 200 + 14, "后台回应错误代码: '%s'");
	public static final ICodeMsg BANK_SECURITY_ERROR = codeMessage(
			ERROR_BASE + 200 + 20, "后台安全运算错误");
	public static final ICodeMsg BANK_MAC_VERIFY_FAILED = codeMessage(ERROR_BASE
			+ 200 + 21, "后台信息验章失败");
	public static final ICodeMsg BANK_MAC_CALC_FAILED = codeMessage(ERROR_BASE
			+ 200 + 22, "后台信息驗證碼產生失敗");
	public static final ICodeMsg BANK_KEY_VERIFY_FAILED = codeMessage( //$NON-NLS-1$
			ERROR_BASE + 200 + 23, "后台密钥驗證失敗");

	// ---BizError : Misc--- 5300~5399
	public static final ICodeMsg INVALID_TRANS_TYPE = codeMessage(ERROR_BASE
			+ 300 + 1, "无效的交易类型");
	/**
	 * 5000 + 300 + 2 gives 5302, next to the invalid trans type code 5301.
	 */
	public static final ICodeMsg INVALID_MSG_TYPE = codeMessage(ERROR_BASE
			+ 300 + 2, "无效的报文类型");
	public static final ICodeMsg INVALID_PAY_STATUS = codeMessage(ERROR_BASE
			+ 300 + 3, "支付状态不满足");

}
