/*
 * A full-screen canvas that runs an SMS purchase: it loads or builds a ChargeInfo order through
 * ChargeStore and ChargeCodes, shows the terms, and sends the required text messages on a worker
 * thread. The soft-key labels double as the screen's state: keyPressed decides what to do from the
 * label text, and run and the prompt methods change the labels as the order moves on. Progress is
 * saved through ChargeStore after each successful message, so a later canvas for the same vendor,
 * game, action and price resumes where this one stopped. The PurchaseListener learns the result
 * only when the user leaves.
 */
package app.purchase.ui;

import app.purchase.core.ChargeCodes;
import app.purchase.core.ChargeInfo;
import app.purchase.core.ChargeStore;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.PurchaseListener;

public final class PurchaseCanvas extends Canvas implements Runnable {
	
	/**
	 * The current order; version holds the amount paid so far and flags the number of messages
	 * already sent, both persisted with ChargeStore.
	 */
	private ChargeInfo order;
	
	
	private String message = null;

	
	private MIDlet midlet = null; 
	
	
	private Displayable returnScreen;

	
	/**
	 * maxScroll is recomputed by paint as the number of wrapped lines that did not fit on screen.
	 */
	private int scrollOffset = 0;
	private int maxScroll = 0;
	
	
	private String leftLabel = "点播";
	private String rightLabel = "返回";
	
	
	private String vendorId = null;
	private String gameId = null;
	private String actionId = null;
	private String machineType = null;
	private int price = 0;
	private String itemName = null;
	private String itemHint = null;
	private String serviceNumber = null;
	private String title = "订购";
	
	
	/**
	 * Receives onPurchaseResult when the user leaves the screen.
	 */
	public PurchaseListener listener = null;
	
	
	public PurchaseCanvas(MIDlet midlet, Displayable returnScreen, String vendorId, String gameId, String actionId, String roleId, int price, String itemName, String itemHint, String serviceNumber) {
		setFullScreenMode(true);
		
		try {
			this.midlet = midlet;
			this.returnScreen = returnScreen;
			this.vendorId = vendorId;
			this.gameId = gameId;
			if(actionId == null || actionId.length() == 0) {
				actionId = "00";
			}
			this.actionId = actionId;
			//机型ID和计费金额固定使用默认值
			this.machineType = "000";
			// The price argument is never stored, so every order is for 4; verify accepts this
			// because it is even and within 1 to 30.
			this.price = 4;
			this.itemName = itemName;
			this.itemHint = itemHint;
			this.serviceNumber = serviceNumber;
			leftLabel = "点播";
			rightLabel = "返回";
			prepareOrder();
		} catch(Exception ee) {
			ee.printStackTrace();
		}
	}
	
	/**
	 * Builds the order state that the rest of the screen depends on; it must run before any key
	 * handling or painting uses order.
	 */
	private void prepareOrder() {
		int req = this.price;
		
		this.order = ChargeStore.load(vendorId, gameId, actionId, req);
		
		// A stored enabled order counts only for the day its timestamp covers: once today's
		// midnight is past that timestamp, it is dropped and a new order is built.
		if(this.order != null && this.order.enabled) {
			
			Calendar c = Calendar.getInstance();
	        c.set(Calendar.HOUR_OF_DAY, 0);
	        c.set(Calendar.MINUTE, 0);
	        c.set(Calendar.SECOND, 0);
	        c.set(Calendar.MILLISECOND, 0);
	       
	        Date now = c.getTime();
	        if(now.getTime() > order.timestamp) { //不在同一天(记录里面是第二天成功状态的结束时间)
	        	this.order = null;
	        }
		}
		
		try {
			// A fresh order is built when nothing usable is stored, or when the stored one is
			// already fully paid, so each completed purchase starts again from zero.
			if(this.order == null || (this.order != null && this.order.version >= this.price)) { 
				verify();
				
				String machine = machineType == null ? "000" : machineType;
				
				String action = actionId == null ? "00" : actionId;
				
				ChargeInfo order = new ChargeInfo();
				String[] chargeInfo = ChargeCodes.getSmsCodes(vendorId, gameId, action, machine, req);
				order.chargeNumber = chargeInfo[0];
				order.chargeContent = chargeInfo[1];
				order.unitPrice = Integer.parseInt(chargeInfo[2]);
				order.chargeTip = chargeInfo[3];
				
				// Integer division gives the number of paid messages, e.g. req 4 with unitPrice 2
				// gives 2 messages; a unitPrice of 0 throws and lands in the catch below.
				int smsCount = req / order.unitPrice;
				
				order.chargeCount = smsCount;
				
				String supportFree = chargeInfo[4];
				// Code "1" fetches a separate free number and content, while "2" reuses the charge
				// content with the number from chargeInfo[5] and marks the order enabled.
				if("1".equals(supportFree)) {
					String[] freeInfo = ChargeCodes.getFreeCodes(vendorId, gameId, action, machine, req);
					order.freeNumber = freeInfo[0];
					order.freeContent = freeInfo[1];
				} else if("2".equals(supportFree)) {
					order.freeNumber = chargeInfo[5];
					order.freeContent = order.chargeContent;
					order.enabled = true;
				}
				
				this.order = order;
			}
			
		} catch(Exception ee) {
			ee.printStackTrace();
			
			// Clearing the left label disables the purchase key, so after a setup failure the
			// screen only shows the error and allows leaving.
			leftLabel = "";
			
			setMessage(ee.toString());
			return;
		}
		
		showOrderInfo();
	}
	
	
	private void showOrderInfo() {
		// Only an order with no messages sent yet gets the full introduction; one already in
		// progress shows the progress prompt instead.
		if(this.order.flags == 0) {
			if(this.order != null) {
				StringBuffer _sb = new StringBuffer("尊敬的用户，您将获得");
				_sb.append(itemHint);
				
				if(this.order.enabled) {
					_sb.append("费用为").append(this.price).append("元");
				} else {
					_sb.append("\n您需发送");
					if(this.order.freeContent != null && this.order.freeContent.length() != 0) {
						_sb.append("1条免费短信和");
					}
					_sb.append(this.order.chargeCount).append("条收费短信(").append(this.order.unitPrice).append("元/条)，合计").append(this.price).append("元");
				}
				
				_sb.append("，不含通信费。");
				_sb.append("客服电话：").append(this.serviceNumber).append("\n  ");
				_sb.append(this.order.chargeTip);
				setMessage(_sb.toString());
			}
		} else {
			showPrompt(false);
		}
	}
	
	/**
	 * When comfirm is true the wait blocks the caller, which is the run thread, for three seconds
	 * before the confirmation text appears.
	 */
	private void showPrompt(boolean comfirm) {
		boolean payed = this.order.enabled;
		
		if(payed) {
			if(comfirm) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			String num = this.order.chargeNumber;
			if(num.startsWith("10658008")) {
				num = "10658008";
			}
			
			setMessage("尊敬的用户，再次点播即同意向" + num + "发送短信以确认购买" 
					+ this.itemName + ",费用为：" + this.price + "元，不含通信费，请在页面完成购买，返回则不扣费。客服电话:" + this.serviceNumber);
			
		} else {
			// The total counts the free message as well, e.g. chargeCount 2 plus free content
			// gives 3; with flags 1 the prompt asks for 2 more.
			int totalFlags = this.order.chargeCount;
			if(this.order.freeContent != null && this.order.freeContent.length() != 0) {
				totalFlags++;
			}
			
			StringBuffer _sb = new StringBuffer();
			
			_sb.append("尊敬的用户，您已经发送了" + this.order.flags + "条短信，还需发送" + (totalFlags - this.order.flags) + "条短信");
			if(this.order.freeContent != null && this.order.freeContent.length() != 0) {
				_sb.append(",第一条免费短信是用于接收免费游戏信息的");
			}
			_sb.append("。\n").append(this.order.chargeTip);
			
			setMessage(_sb.toString());
		}
	}
	
	/**
	 * Runs on the thread started by the left soft key and sends one message per call; the user
	 * presses again for each further message.
	 */
	public final void run() {
		// A timestamp of 0 means the free message has not gone out yet, so it is always sent
		// before any charged message.
		if(this.order.freeNumber != null && this.order.freeContent.length() != 0 && this.order.freeContent != null && this.order.freeContent.length() != 0 && this.order.timestamp == 0) { //设置了免费信息，暂时可以认为只用于接收免费游戏的信息
			setMessage("正在发送第" + (this.order.flags + 1) + "条短信，请稍候... ...");
			boolean sent = sendSms(this.order.freeNumber, this.order.freeContent);
			if(sent) {
				// This timestamp is what prepareOrder later compares with today's midnight to
				// decide whether the stored order is still valid.
				this.order.timestamp = System.currentTimeMillis();
				this.order.flags++;
				
				ChargeStore.save(this.order, vendorId, gameId, actionId, price);
				
				showPrompt(true);
				
				this.leftLabel = "点播";
				this.rightLabel = "返回";
			} else {
				this.leftLabel = "确定";
				this.rightLabel = "返回";
				setMessage("发送第" + (this.order.flags + 1) + "条短信失败，点击“确定”重新再试，点击“返回”，回到游戏。");
			}
			
			repaint();
			
			return;
		}
		
		if(this.order.version < this.price) {
			setMessage("正在发送第" + (this.order.flags + 1) + "条短信，请稍候... ...");
			boolean sent = sendSms(this.order.chargeNumber, this.order.chargeContent);
			if(sent) {
				// Each sent message adds its unit price, e.g. price 4 with unitPrice 2 reaches 4
				// after the second message and ends the purchase.
				this.order.version += this.order.unitPrice;
				this.order.flags++;
				
				ChargeStore.save(this.order, vendorId, gameId, actionId, price);
				
				this.rightLabel = "返回";
				if(this.order.version == this.price) {
					this.leftLabel = "";
					
					setMessage("感谢您购买" + this.itemName + "，费用为" + this.price + "元,客服电话:" + this.serviceNumber);
					
					return;
				}
				
				this.leftLabel = "点播";
				
				showPrompt(false);
			} else {
				this.leftLabel = "确定";
				this.rightLabel = "返回";
				setMessage("发送第" + (this.order.flags + 1) + "条短信失败，点击“确定”重新再试，点击“返回”，回到游戏。");
			}
		}
	}
	
	/**
	 * Each check throws IllegalArgumentException with a user-facing message, which prepareOrder
	 * catches and shows on screen.
	 */
	private void verify() throws IllegalArgumentException {
		String vendorId = this.vendorId;
		String gameId = this.gameId;
		
		if(vendorId == null || gameId == null
				|| vendorId.length() != 3
				|| gameId.length() != 3
				|| !ChargeCodes.isNumeric(vendorId)
				|| !ChargeCodes.isNumeric(gameId)
		) {
			throw new IllegalArgumentException("无效厂商、游戏ID！");
		}
		
		String actionId = this.actionId;
		if(actionId != null && (actionId.length() != 2 || !ChargeCodes.isNumeric(actionId))) {
			throw new IllegalArgumentException("无效动作ID！");
		}
		
		String machineType = this.machineType;
		if(machineType != null && (machineType.length() != 3 || !ChargeCodes.isNumeric(machineType))) {
			throw new IllegalArgumentException("无效机型ID！");
		}
		
		int price = this.price;
		// The price must lie in 2 to 30 and be even, so 4 passes while 3 or 32 fail.
		if(price <= 0 || price > 30) {
			throw new IllegalArgumentException("无效计费金额！");
		}
		
		if(price % 2 != 0) {
			throw new IllegalArgumentException("无效计费金额！");
		}
	}
	
	/**
	 * Returns false on any failure instead of throwing, and closes the connection whether or not
	 * the send succeeded.
	 */
	private boolean sendSms(String receiverNumber, String content) {
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open("sms://" + receiverNumber);
			TextMessage sms = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			sms.setPayloadText(content);
			conn.send(sms);
			return true;
		} catch(Exception ee) {
			return false;
		} finally {
			if(conn != null) {
				try {
					conn.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Every new message is shown from its first line, because the scroll offset is reset.
	 */
	private void setMessage(String pMessage) {
		scrollOffset = 0;
		this.message = pMessage;
		repaint();
	}
	
	private void notifyListener() {
		if(this.listener != null) {
			// Reports success only when the amount paid so far has reached the price.
			this.listener.onPurchaseResult(this.order.version >= this.price);
		}
	}
	
	protected final void keyPressed(int i) {
		super.keyPressed(i);
		
		switch(i) {
			case -2 : { //下
				if(maxScroll > 0) {
					scrollOffset++;
				}
				repaint();
				break;
			}
			case -1 : { //上
				scrollOffset--;
				if(scrollOffset <= 0) {
					scrollOffset = 0;
				}
				repaint();
				break;
			}

			case -6 : { //左软键
				// Both labels are cleared before the thread starts, so neither soft key does
				// anything until run sets them again, which keeps a second send from starting.
				if("点播".equals(this.leftLabel)
						&& this.order.chargeCount > 0) {
					this.leftLabel = "";
					this.rightLabel = "";
					Thread thread = new Thread(this);
					thread.start();
				} else if("确定".equals(this.leftLabel)) {
					this.leftLabel = "点播";
					this.rightLabel = "返回";
					showOrderInfo();
				}
				break;
			}
			
			case -7 : { //右软键
				if("返回".equals(this.rightLabel)) {
					
					// Leaving before payment is complete first shows a warning and switches the
					// right key to the exit label; only a second press on that label returns to
					// the game.
					if(this.order.version < this.price) {
						this.leftLabel = "确定";
						this.rightLabel = "退出";
						setMessage("您还未完成付费，建议您继续付费。");
					} else {
						notifyListener();

						Display display = Display.getDisplay(midlet);
						display.setCurrent(returnScreen);
					}
				} else if("退出".equals(this.rightLabel)) {
					notifyListener();

					Display display = Display.getDisplay(midlet);
					display.setCurrent(returnScreen);
				}
				break;
			}
			
			default : {
				System.out.println(i);
			}
		}
	}
	
	protected final void keyRepeated(int i) {
		super.keyRepeated(i);
		
		// A held key acts as a series of presses, so holding a scroll key keeps scrolling.
		keyPressed(i);
	}

	
	
	public final void paint(Graphics g) {
		Font font = Font.getDefaultFont();
		font = null;
		
		Font newFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		/***************画页面** 蔚蓝 底纹 # 4380BC **************************/
		g.setColor(0x4380BC);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		//橙色顶部标题栏
		g.setColor(0xFF6600);
		g.fillRect(0, 0, getWidth(), 30);

		g.setColor(0xFFFFFF);
		// Vertically centres the title in the 30-pixel bar by using the height of the bold font.
		int padding = (30 - newFont.getHeight()) / 2;
		g.drawString(title, 2, padding, Graphics.TOP | Graphics.LEFT);
		
		g.setFont(newFont);
		
		String msg = message;
		int mw = getWidth() - 10;
		int mh = getHeight() - 30 - 10;
		
		int lineIndex = scrollOffset;
		
		int x = 5;
		int y = 35;
		int widthMax = mw;
		int lineCount = 0;
		int hiddenLines = 0;
		
		int renderY = y;
		int h = mh;
		
		boolean busy = true;
		Font f = newFont;
		
		String buffer = null;
		
		// Greedy word wrap: each pass cuts the text at the first newline or just before the first
		// character that would pass widthMax, and draws that piece as one line.
		while(busy) {
			int width = 0;
			int end = 0;
			for(int pos = 0; pos < msg.length(); pos++) {
				char c = msg.charAt(pos);
				
				if(c == '\n') {
					end = pos + 1; //包含该换行符号
					break;
				}
				
				width += f.charWidth(c);
				if(width > widthMax) {
					end = pos;
					break;
				}
			}
			
			// end stays 0 when the rest of the text fits on one line, so it is drawn as the last
			// line and the loop stops.
			if(end == 0) {//剩余整串
				g.drawString(msg, x, renderY, Graphics.TOP | Graphics.LEFT);
				maxScroll = hiddenLines;
				busy = false;
			} else {
				if(msg.charAt(end - 1) == '\n') { //去除换行符以便打印
					buffer = msg.substring(0, end - 1);
				} else {
					buffer = msg.substring(0, end);
				}
				
				//render
				if(lineCount >= lineIndex && renderY < h) {
					g.drawString(buffer, x, renderY, Graphics.TOP | Graphics.LEFT);
					renderY += f.getHeight() + 5;
				}
				
				if(renderY >= h) {
					hiddenLines++;
				}

				msg = msg.substring(end, msg.length());
				
				lineCount++;
			}
		}
		
		//************************* 底部按钮提示 ***********************//
		g.setColor(0xFF6600);
		g.fillRect(0, getHeight() - 30, getWidth(), 30);
		g.setColor(0xFFFFFF);
		
		int _width = getWidth();
		
		// The baseline offset is half the font height below the top of the bottom bar.
		padding = getHeight() - 30 + newFont.getHeight() / 2;

		//左软键文字
		g.drawString(leftLabel, 2, padding, Graphics.TOP | Graphics.LEFT);

		int xx = 0;
		// The right label's width is summed character by character with the same bold font, so
		// that the label can be right-aligned 4 pixels from the edge.
		for(int j = 0; j < rightLabel.length(); j++) {
			xx += f.charWidth(rightLabel.charAt(j));
		}
		
		//右软键文字，靠右对齐
		g.drawString(rightLabel, _width - xx - 2 - 2, padding, Graphics.TOP | Graphics.LEFT);
	}

}
