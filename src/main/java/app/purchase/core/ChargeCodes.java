/*
 * Builds the destination numbers and message texts for free and charged SMS from a
 * newline-separated "key:value" resource that is reread on every call. Each public builder runs
 * readCodeFile, then findField for each key, then decodeCode, and splitString when a value holds
 * several ';'-separated alternatives, one of which is picked by the clock or at random. A '|' in
 * each picked message marks where the caller's ids, or a five-character base-62 code from
 * buildCode, are spliced in.
 */
package app.purchase.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * <p>获取计费码</p>
 */
public final class ChargeCodes {
	
	/**
	 * 返回免费代码：短信号码、短信内容
	 * 
	 * @return String[] 根据随机数，返回计费号码、计费内容等信息
	 */
	public static String[] getFreeCodes(String cpId, String gameId,
			String serverId, String projectName, int grid) {

		// Returns {destination, message}; DJFreeCode and DJFreeDest must list their alternatives
		// in the same order, since one index selects from both.
		try {

			String codes = readCodeFile();			

			String code = findField(codes, "DJFreeCode");
			code = decodeCode(code);

			String code2 = findField(codes, "DJFreeDest");
			code2 = decodeCode(code2);

			// Only a ';' after the first character triggers a split; the index is the millisecond
			// clock modulo the entry count, e.g. 3 entries at time ...1001 gives index 2.
			if (code.indexOf(59/*';'*/) > 0) {

				String[] arr1 = splitString(code, ";");
				String[] arr2 = splitString(code2, ";");

				int index = (int)(System.currentTimeMillis() % arr1.length);

				code = arr1[index];
				code2 = arr2[index];
			}

			int i = code.indexOf(124/*'|'*/);

			// "AB|C" with ids "1", "2", "3", "p" and grid 5 becomes "AB123pC-5".
			code = new StringBuffer().append(code.substring(0, i)).append(cpId)
				.append(gameId).append(serverId).append(projectName)
				.append(code.substring(i + 1)).append("-").append(grid)
				.toString();

			return new String[] { code2, code };

		} catch (Exception ex) {

			// Any failure ends here, e.g. a missing field (null reaching decodeCode), a message
			// without '|', or fewer destinations than messages.
			throw new IllegalArgumentException("未找到免费代码！");
		}
	}

	public static String[] getSmsCodes(String cpId, String gameId,
			String serverId, String projectName, int grid) {
		
		// Set 3 wins when one of its entries has a price equal to grid. Otherwise set 2 is used
		// when set 1 is empty, or when both exist and the millisecond clock ends in 0–4; else set
		// 1. Set 3 returns six elements {dest, message, price, tip, "2", free code}, while sets 1
		// and 2 return five {dest, message, set number, channel, "1" if closed else "0"}, so
		// callers must check the shape.
		try {

			String codes = readCodeFile();
			System.out.println(codes);

			String code1 = findField(codes, "DJSMSCode1");
			String code2 = findField(codes, "DJSMSCode2");
			String code3 = findField(codes, "DJSMSCode3");

			boolean find = false;

			Vector codeVector = null;
			String code = "";
			// Entries are "message|price"; every match is collected, so a duplicate raises its
			// odds of being picked. Entries with no '|', or with '|' first, are skipped.
			if (code3 !=null && code3.length() != 0) {
				code = decodeCode(code3);
				String sms = null;
				
				String[] serverNumArr = splitString(code, ";");
				
				int i = 0;
				int length = serverNumArr.length;
				codeVector = new Vector();
				for(;i<length;i++){
					int j = 0;
					if ((j = serverNumArr[i].indexOf("|")) > 0){
						sms = serverNumArr[i].substring(0, j);
						// A non-numeric price throws NumberFormatException, which the IOException
						// handler does not catch, so it reaches the caller.
						int n = Integer.parseInt(serverNumArr[i].substring(j+1));
						if(grid == n){
							find = true;
							codeVector.addElement(sms);
						}
					}
				}
			}
			
			if ((code1 == null || code1.length() == 0)
					&& (code2 == null || code2.length() == 0)
					&& !find) {

				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			}

			String dest;
			String channel;
			String keys;

			String fixedcode;
			if (find){
				code = (String) codeVector.elementAt(new Random().nextInt(codeVector.size()));
			
				int grade = grid;
				String unit = String.valueOf(grade);
				
				String pId = projectName;//项目标识
				String serId = serverId;//大区id
				String user = gameId;//游戏id
				String company = cpId;//企业id
				String codess = codes;//完整的配置内容
				
				String destss = findField(codess, "DJSMSDest3");
								
				String foods = destss;
				
				dest = decodeCode(foods);
				String mins = code;
				
				
				String chargeTip = findField(codess, "DJSMSDesc3");//提示信息			
				
				// Only the first #MONEY# is replaced: "pay #MONEY#" with grid 2 gives "pay 2"; the
				// tip is not decoded.
				int p = chargeTip.indexOf("#MONEY#");
				if(p != -1){
					StringBuffer x = new StringBuffer();
					x.append(chargeTip.substring(0,p));
					x.append(unit);
					x.append(chargeTip.substring(p+7));
					chargeTip = x.toString();
				}
				
				String shortcode = findField(codess, "DJSMSShortCode3");//短代码标识
				
				
				boolean targetChargeMinIsShort = "1".equals(shortcode);
				
				String channelReal = findField(codess, "DJSMSChan3");//短代码通道
				channel = decodeCode(channelReal);
				
				// With short-code flag "1", the id run is replaced by buildCode of cpId, gameId
				// and the decoded channel.
				if (targetChargeMinIsShort) {
					keys =new StringBuffer().append(mins).append(buildCode(company, user, channel)).toString();
					
				} else {
					keys = new StringBuffer().append(mins).append(company)
					.append(user).append(serId).append(pId).append(channel)
					.toString();
				}
				
				fixedcode = decodeCode(findField(codess, "DJSMSFree3"));

				return new String[] { dest, keys, unit ,chargeTip,"2",fixedcode};
				}
			else if ((code2 != null && code2.length() > 0 && System
					.currentTimeMillis() % 10 < 5)
					|| (code1 == null || code1.length() == 0)) {

				code = code2;
				dest = findField(codes, "DJSMSDest2");
				channel = findField(codes, "DJSMSDesc2");

				boolean targetChargeMinIsShort = "1".equals(findField(codes,
						"DJSMSShortCode2"));

				code = decodeCode(code);
				dest = decodeCode(dest);

				// Destinations and channels need at least as many ';' entries as messages, because
				// one index reads all three; channels and short-code flags are split without
				// decoding.
				if (code.indexOf(59) > 0) {

					String[] arr1 = splitString(code, ";");
					String[] arr2 = splitString(dest, ";");
					String[] arr3 = splitString(channel, ";");

					int index = (int)(System.currentTimeMillis() % arr1.length);

					String str4 = findField(codes, "DJSMSShortCode2");
					if (str4 != null && str4.length() > 0) {
						String[] shortArry = splitString(str4, ";");

						targetChargeMinIsShort = "1".equals(shortArry[index]);
					}

					code = arr1[index];
					dest = arr2[index];
					channel = arr3[index];                   
				}

				int i = code.indexOf(124);
				// A destination starting with X or x is closed: the X is stripped on return and
				// the message keeps only the text before '|'.
				boolean isClose = dest.toUpperCase().startsWith("X");

				if (isClose) {

					fixedcode = code.substring(0, i);

				} else if (targetChargeMinIsShort) {

					// For short entries the text after '|' serves only as buildCode's channel and
					// is not kept.
					fixedcode = code.substring(0, i)
							+ buildCode(cpId, gameId,
									code.substring(i + 1));

				} else {

					fixedcode = code.substring(0, i) + cpId + gameId
							+ serverId + projectName + code.substring(i + 1);
				}

				return new String[] {
						isClose ? dest.substring(1) : dest,
						fixedcode,
						"2",
						channel, isClose ? "1" : "0" };

			} else {

				code = code1;
				dest = findField(codes, "DJSMSDest1");
				channel = findField(codes, "DJSMSDesc1");

				boolean targetChargeMinIsShort = "1".equals(findField(codes,
						"DJSMSShortCode1"));

				// Mirrors set 2 step for step, but reads the set-1 keys and returns "1" as the set
				// number.
				code = decodeCode(code);
				dest = decodeCode(dest);

				if (code.indexOf(59) > 0) {

					String[] arr1 = splitString(code, ";");
					String[] arr2 = splitString(dest, ";");
					String[] arr3 = splitString(channel, ";");

					int index = (int)(System.currentTimeMillis() % arr1.length);

					String str4 = findField(codes, "DJSMSShortCode1");
					if (str4 != null && str4.length() > 0) {
						String[] shortArry = splitString(str4, ";");
						targetChargeMinIsShort = "1".equals(shortArry[index]);
					}

					code = arr1[index];
					dest = arr2[index];
					channel = arr3[index];
				}

				boolean isClose = dest.toUpperCase().startsWith("X");

				int i = code.indexOf(124);

				if (isClose) {
					fixedcode = code.substring(0, i);

				} else if (targetChargeMinIsShort) {

					fixedcode = code.substring(0, i)
							+ buildCode(cpId, gameId, code.substring(i + 1));

				} else {

					fixedcode = code.substring(0, i) + cpId + gameId
					+ serverId + projectName + code.substring(i + 1);
				}

				return new String[] {
						isClose ? dest.substring(1) : dest,
						fixedcode,
						"1",
						channel, isClose ? "1" : "0" };
			}

		} catch (IOException e) {

			e.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}
	
	/**
	 * String转换int
	 * 
	 * @return false 字符串包含非数字类型
	 */
	public static boolean isNumeric(String str){
		
		// parseInt rejects null, empty, non-digit or out-of-int-range text, giving false.
		try {
			Integer.parseInt(str);
			
		} catch (Exception ex) {
			
			return false;
		}
		
		return true;
	}

	/**
	 * @return 配置文件的内容
	 */
	private static String readCodeFile() throws IOException {

		// Reads /dcn.bin to its end in 512-byte chunks decoded as UTF-8, closing the stream even
		// on error.
		StringBuffer sb = new StringBuffer();
		InputStream in = null;
		
		try {

			in = new Object().getClass().getResourceAsStream("/dcn.bin");

			byte[] buf = new byte[512];
			int length = 0;
			while ((length = in.read(buf)) > 0) {

				String str0 = new String(buf, 0, length, "UTF-8");
				sb.append(str0);
			}
			
		} finally {
			
			if (in != null) {
				in.close();	
			}
		}
		
		// Turns carriage returns into spaces, so findField's trim strips them from CRLF lines.
		return sb.toString().replace('\r', ' ');
	}

	/**
	 * @param content
	 *            配置文件内容
	 * @param field
	 *            配置项
	 * @return 配置项内容，存在没有内容的情况
	 */
	private static String findField(String content, String field) {

		// Returns the text after the first ':' of the first trimmed line that starts with field,
		// or null if no line does. Matching is by prefix, and only lines ending in '\n' are
		// checked. A line with no ':' is returned whole.
		int offset = 0;

		int pos = content.indexOf("\n");

		String line = null;
		
		while (pos > 0) {

			line = content.substring(offset, pos).trim();

			if (line.startsWith(field)) {

				return line.substring(line.indexOf(58/* ':' */) + 1);
			}

			offset = pos + 1;
			pos = content.indexOf("\n", offset);
		}

		return null;
	}

	private static String[] splitString(String str, String regex) {

		// Splits on a literal, non-empty delimiter and keeps empty fields: "a;;b;" gives ["a", "",
		// "b", ""], and "" gives [""].
		Vector vtTemp = new Vector();

		int offset = 0;
		int pos = 0;
		int regexLen = regex.length();

		while (str.indexOf(regex, offset) >= offset) {

			pos = str.indexOf(regex, offset);

			if (pos == offset) {

				vtTemp.addElement("");

			} else {

				vtTemp.addElement(str.substring(offset, pos));
			}

			offset = pos + regexLen;
		}

		if (offset < str.length()) {

			vtTemp.addElement(str.substring(offset));

		} else {

			vtTemp.addElement("");
		}

		String[] result = new String[vtTemp.size()];
		vtTemp.copyInto(result); // complete to copy to an object array
		return result;
	}

	private static String decodeCode(String code) {

		// Drops the last character, then shifts digits and uppercase letters back by three,
		// wrapping within each range ('0' to '7', '3' to '0', 'A' to 'X', 'D' to 'A'); other bytes
		// are unchanged.
		code = code.substring(0, code.length() - 1);
		
		byte[] arrTmp = code.getBytes();
		
		byte[] arrResult = new byte[arrTmp.length];
		
		for (int i = 0; i < arrTmp.length; i++) {
			
			byte b = arrTmp[i];
			
			if ((b >= 48) && (b <= 57)) {
				
				b = (byte) (b <= 50 ? b + 7 : b - 3);
				
			} else if ((b >= 65) && (b <= 90)) {
				
				b = (byte) (b <= 67 ? b + 23 : b - 3);
			}
			
			arrResult[i] = b;
		}
		
		return new String(arrResult);
	}

	private static String buildCode(String cpId, String gameId, String channel){
		
		// Joins the strings as one decimal int ("12", "34", "5" give 12345); a join that is not a
		// valid int throws NumberFormatException.
		int id = Integer.parseInt(new StringBuffer().append(cpId).append(gameId)
				.append(channel).toString());
		
		// 916132831 is 62^5 − 1, the largest value that fits in five base-62 digits.
		if (id > 916132831) {
			
			throw new IllegalArgumentException("cpId:" + cpId + "gameId:"
					+ gameId + "channelId:" + channel
					+ ", too large! unsupports!@_@");
		}
		
		byte[] digits = new byte[200];
		int i = 0;
		int x;
		for (;;) {
			
			// Values 0–9 map to digits, 10–35 to 'A'–'Z' and 36–61 to 'a'–'z', least significant
			// digit first.
			x = id % 62;
			
            if (x >= 10 && x < 36) {
                digits[i++] = (byte) ((x - 10) + 65);
            } else if (x >= 36 && x < 62) {
                digits[i++] = (byte) ((x - 36) + 97); 
            } else {
                digits[i++] = (byte) (x + 48);
            }
            
			if (id < 62) {
				
				break;
			}
			
			// Example: 100 gives remainder 38 ('c'), then 1 ('1'), which reverses to "1c" and pads
			// to "0001c".
			id = (id - x) / 62;

		}
		
		String rs = new String(compactBytes(digits));
		
		int k = 5 - rs.length();
		
		if (k == 0) {
			
			return rs;
			
		} else {

			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < k; j++) {
	
				sb.append('0');
			}
			sb.append(rs);
			
			return sb.toString();
		}
	}

	private static byte[] compactBytes(byte[] arrBytes)
	{
		// Reverses the buffer and keeps its last pos bytes, pos being the count of nonzero bytes,
		// which leaves the written digits in most-significant-first order.
		byte[] arrResult = new byte[arrBytes.length];
		int pos = 0;
		
		for (int i = 0; i < arrBytes.length; i++)
		{
			if (arrBytes[i] > 0)
			{
				pos++;
			}
			
			arrResult[arrBytes.length - i - 1] = arrBytes[i];
		}
		
		byte[] arrTemp = new byte[pos];
		
		for (int i = 0; i < pos; i++)
		{
			arrTemp[i] = arrResult[arrResult.length - pos + i];
		}
		
		return arrTemp;
	}

}
