/*
 * Persists one ChargeInfo for each combination of cpId, gameId, serverId and channelId, in a MIDP
 * record store that uses record 1 only. load and save each open the store, serialize with Data
 * streams in a single fixed field order, and close it; errors are printed and give a null result
 * or a skipped save.
 */
package app.purchase.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 计费相关信息存储操作
 */
public final class ChargeStore {
	
	private static RecordStore openStore(String cpId, String gameId,
			String serverId, int channelId) {

		// A null or empty serverId becomes "00", so both map to the same store.
		if (serverId == null || serverId.length() == 0) {

			serverId = "00";
		}

		RecordStore rs = null;

		try {
			StringBuffer sb = new StringBuffer();
			sb.append("dcn").append(cpId).append(gameId).append(serverId)
					.append(channelId);

			// Creates the store if missing, using AUTHMODE_ANY with write access; any failure
			// returns null.
			rs = RecordStore.openRecordStore(sb.toString(), true,
					RecordStore.AUTHMODE_ANY, true);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return rs;
	}

	public static ChargeInfo load(String cpId, String gameId, String serverId,
			int channelId) {

		RecordStore rs = openStore(cpId, gameId, serverId, channelId);

		if (rs == null) {

			return null;
		}

		try {

			// An empty store yields null, not a default record.
			if (rs.getNumRecords() == 0) {

				return null;
			}

			byte[] buf = new byte[rs.getRecordSize(1)];

			int len = rs.getRecord(1, buf, 0);

			ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, len);
			DataInputStream dis = new DataInputStream(bais);

			ChargeInfo info = new ChargeInfo();
			info.version = dis.readInt();

			// The body is read only when version is below channelId and the record is longer than
			// the 4-byte version; otherwise only version is set.
			if (info.version < channelId && buf.length > 4) {

				info.unitPrice = dis.readInt();
				info.chargeNumber = dis.readUTF();
				info.chargeContent = dis.readUTF();
				info.chargeTip = dis.readUTF();
				info.chargeCount = dis.readInt();
				info.freeNumber = dis.readUTF();
				info.freeContent = dis.readUTF();
				info.enabled = dis.readBoolean();
				info.flags = dis.readInt();
				info.timestamp = dis.readLong();
			}

			bais.close();
			dis.close();

			return info;

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			try {
				rs.closeRecordStore();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return null;
	}

	public static void save(ChargeInfo info, String cpId, String gameId,
			String serverId, int channelId) {

		RecordStore rs = openStore(cpId, gameId, serverId, channelId);

		if (rs == null) {

			return;
		}

		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(info.version);

			// Uses the same condition as load; the write order must match load's read order
			// exactly.
			if (info.version < channelId) {

				dos.writeInt(info.unitPrice);
				dos.writeUTF(info.chargeNumber);
				dos.writeUTF(info.chargeContent);
				dos.writeUTF(info.chargeTip);
				dos.writeInt(info.chargeCount);
				dos.writeUTF(info.freeNumber);
				dos.writeUTF(info.freeContent);
				dos.writeBoolean(info.enabled);
				dos.writeInt(info.flags);
				dos.writeLong(info.timestamp);
			}

			byte[] buf = baos.toByteArray();

			// The first save adds record 1; later saves overwrite it.
			if (rs.getNumRecords() == 0) {

				rs.addRecord(buf, 0, buf.length);

			} else {

				rs.setRecord(1, buf, 0, buf.length);
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			try {
				rs.closeRecordStore();
			} catch (RecordStoreNotOpenException e1) {
				e1.printStackTrace();
			} catch (RecordStoreException e1) {
				e1.printStackTrace();
			}
		}
	}
}
