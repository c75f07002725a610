/*
 * Holds one charge record: free and charged SMS numbers and texts, tip, count and unit price, plus
 * the version, enabled, flags and timestamp fields that ChargeStore persists.
 */
package app.purchase.core;

/**
 * 计费相关信息
 */
public final class ChargeInfo {
	
	/** 计费版本号 */
	public int version = 0;
	
	/** 是否启用 */
	public boolean enabled;
	
	/** 备用 */
	public int flags = 0;
	
	public long timestamp;

	public int unitPrice;

	/** 免费短信号码 */
	public String freeNumber = "";
	
	/** 免费短信内容 */
	public String freeContent = "";

	/** 计费短信号码 */
	public String chargeNumber = "";
	
	/** 计费短信内容 */
	public String chargeContent = "";
	
	/** 计费短信提示信息 */
	public String chargeTip = "";
	
	/** 计费短信发送条数 */
	public int chargeCount;

	/**
	 * 调试显示信息
	 */
	public final String toString() {
		
		// Writes one "label:value" line per field and ends with a blank line; version, enabled,
		// flags and timestamp are left out.
		StringBuffer sb = new StringBuffer();
		
		sb.append("免费号码:" + freeNumber + "\n");
		sb.append("免费内容:" + freeContent + "\n");
		sb.append("收费号码:" + chargeNumber + "\n");
		sb.append("收费内容:" + chargeContent + "\n");
		sb.append("收费条数:" + chargeCount + "\n");
		sb.append("收费单价:" + unitPrice + "\n");
		sb.append("收费提示语:"+chargeTip+"\n\n");
		
		return sb.toString();
	}
}
