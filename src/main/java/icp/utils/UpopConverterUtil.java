package icp.utils;

/**
 * 提供 UPOP 接口数据的转换功能。
 * 
 *
 */
public class UpopConverterUtil {
	/**
	 * 将以元为单位的货币值转换为以分为单位的货币值
	 * 
	 * @param amt
	 *            以元为单位的货币值。
	 * @return 以分为单位的货币值。
	 *         <ul>
	 *         <li>传入“0.09”返回“9”</li>
	 *         <li>传入“0.19”返回“19”</li>
	 *         <li>传入“100”返回“10000”</li>
	 *         </ul>
	 */
	public static String getTxnAmount(double amt) {
		// Rounding keeps binary fraction error from truncating. 0.29 * 100 is
		// 28.999999999999996, which rounds to 29 rather than 28.
		return Long.toString(Math.round(amt * 100));
	}

	/**
	 * 将以元为单位的货币值转换为以分为单位的货币值
	 * 
	 * @param amt
	 *            以元为单位的货币值。
	 * @return 以分为单位的货币值。
	 *         <ul>
	 *         <li>传入“0.09”返回“9”</li>
	 *         <li>传入“0.19”返回“19”</li>
	 *         <li>传入“100”返回“10000”</li>
	 *         </ul>
	 */
	public static String getTxnAmount(String amt) {
		// A null amt or non-numeric text throws instead of returning a value.
		return getTxnAmount(Double.valueOf(amt));
	}

	/**
	 * 将 UPOP 传回的余额转换成具体的值，客户可以根据此值显示到前端。
	 * 
	 * @param amountTyp
	 *            返回结果分析机构：1为发卡机构，其他为结算机构。
	 * @param upopAmount
	 *            UPOP 返回的余额。
	 * @param delPrefixzero
	 *            是否去掉字符串前面的 0。
	 * @return 以分为单位的货币值。
	 */
	public static String getBalanceAmount(int amountTyp, String upopAmount,
			boolean delPrefixzero) {
		// Only the first 40 characters are read, as two 20-character blocks. Each block goes to a
		// slot by its own type field, not by its position. If both blocks share a type, the second
		// overwrites the first. Input shorter than 20 characters gives "".
		if (Utils.isEmpty(upopAmount))
			return "0";
		String[] r = new String[] { "", "" };
		if (upopAmount.length() >= 20) {
			procBalanceAmount(upopAmount.substring(0, 20), r, delPrefixzero);
		}
		if (upopAmount.length() >= 40) {
			procBalanceAmount(upopAmount.substring(20, 40), r, delPrefixzero);
		}
		if (amountTyp == 1)
			return r[0];
		return r[1];
	}

	/**
	 * 将以分为单位的货币值转换为以元为单位的货币值。
	 * 
	 * @param amount
	 *            以分为单位的货币值。
	 * @return 以元为单位的货币值。
	 */
	public static double amountToMoney(long amount) {
		return amount / 100.0;
	}

	/**
	 * 将以分为单位的货币值转换为以元为单位的货币值。
	 * 
	 * @param amount
	 *            以分为单位的货币值。
	 * @return 以元为单位的货币值。
	 */
	public static String amountToMoney(String amount) {
		if (Utils.isEmpty(amount))
			return "";
		Double dd = amountToMoney(Long.valueOf(amount));
		return String.format("%1.2f", dd);
	}

	/**
	 * 将电子银行返回的金额格式化，可用于前端显示。以分为单位的金额会被转换为以元为单位，并保留两位小数。
	 * 
	 * @param amt
	 *            电子银行返回的金额。
	 * @return 以元为单位的货币值。
	 */
	public static String getDisplayAmount(String amt) {
		try {
			if (Utils.isEmpty(amt))
				return "";
			if ("null".equals(amt))
				return "";
			// Longer input is read as a balance block: the issuer slot is taken and its leading
			// zeros are dropped by Long.valueOf. Any parse failure returns "".
			if (amt.length() > 20) {
				String bAmt = getBalanceAmount(1, amt, false);
				return amountToMoney(Utils.toString(bAmt));
			}
			// Text with a decimal point is taken as yuan ("12.5" becomes 1250, then "12.50").
			// Plain digits are taken as fen ("1250" becomes "12.50").
			if (amt.contains(".")) {
				long iAmt = Math.round(Double.parseDouble(amt) * 100);
				return amountToMoney("" + iAmt);
			}
			return amountToMoney(amt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 处理电子银行返回的余额。
	 * 
	 * @param upopAmount
	 *            电子银行返回的余额，可以包含两个余额，每个余额 20 个字符。
	 * @param ret
	 *            给入参数。第一位对应是发卡机构的用户可用余额，第二位对应借记卡的可结算金额。
	 * @param delPrefixzero
	 *            是否去掉前面的 0。
	 */
	protected static void procBalanceAmount(String upopAmount, String[] ret,
			boolean delPrefixzero) {
		if (upopAmount.length() < 20)
			return;
		// Characters 2–3 hold the type: "01" fills ret[0], anything else fills ret[1]. Characters
		// 8–19 hold the 12-digit amount.
		String t = upopAmount.substring(2, 4);
		if ("01".equals(t)) {
			if (delPrefixzero)
				ret[0] = delPrefixZero(upopAmount.substring(8, 20));
			else
				ret[0] = upopAmount.substring(8, 20);
		} else {
			if (delPrefixzero)
				ret[1] = delPrefixZero(upopAmount.substring(8, 20));
			else
				ret[1] = upopAmount.substring(8, 20);
		}
	}

	/**
	 * 将电子银行返回的数据去掉前面的 0。
	 * 
	 * @param s
	 *            需要去掉 0 的字符串。
	 * @return 去掉 0 以后的字符串。
	 */
	public static String delPrefixZero(String s) {
		if (Utils.isEmpty(s))
			return "";
		// Leading zeros are dropped by parsing ("000000012345" gives 12345). Non-digit text throws
		// NumberFormatException.
		return Utils.toString(Long.valueOf(s));
	}

	/**
	 * 去掉字符串中的换行符、空格及特殊字符。
	 * 
	 * @param s
	 *            原字符串。
	 * @return 去掉后的字符串。
	 */
	public static String delNewlineChar(String s) {
		return s.replace("\n", "").replace("\r", "").replace("\t", "").replace(
				" ", "").trim();
	}

	/**
	 * 将命令字符串的数据域转换成 IC 卡格式。
	 * 
	 * @param cmdData
	 *            命令字符串下行数据的数据域。
	 * @return IC 需要的格式。
	 */
	public static String cmdDataToIcCardData(String cmdData) {
		if (Utils.isEmpty(cmdData))
			return "";
		cmdData = delNewlineChar(cmdData);
		// Whitespace is stripped first so that only the base64 text is decoded. The wrapped bytes
		// are then returned as base64 again.
		byte[] b = Converter.base64StringToBin(cmdData);
		return Converter.binToBase64String(Converter.getAsLLLVAR(b));
	}

	/**
	 * 获取 MCC 码。MCC 码是商户号的第八到第十一位。
	 * 
	 * @param merId
	 *            商户号。
	 * @return MCC 码字符串。
	 */
	public static String getMccCode(String merId) {
		if (merId == null)
			return "";
		if (merId.length() < 11)
			return "";
		// Indices 7 to 10 are the 8th to 11th characters, so "123456789012345" gives "8901".
		return merId.substring(7, 11);
	}

	/**
	 * 格式化 track2 数据：将第一个 D 替换为 =，并去掉最后一个字符。
	 * 
	 * @param track2Data
	 */
	public static String procTrack2Data(String track2Data) {
		if (Utils.isEmpty(track2Data))
			return "";
		// The length comes from the original string, but the replacement keeps the length, so
		// exactly the last character is dropped. "1234D5678F" gives "1234=5678".
		return track2Data.replaceFirst("D", "=")
				.substring(0, track2Data.length() - 1);
	}
}
