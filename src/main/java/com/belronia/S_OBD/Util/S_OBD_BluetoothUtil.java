/*
 * Connects to one Bluetooth device over an RFCOMM socket on its own thread, then keeps reading
 * from it and reports everything through the Handler given at construction. The constructor only
 * creates the socket. start() runs run(), which sets the state to connecting, connects, reports
 * the device name and address on success, and then loops reading up to PACKET_LENGTH bytes per
 * pass. Every state change goes through setState, which stores mState and also posts
 * MESSAGE_STATE_CHANGE, and the read loop runs only while mState is connected. Both failure paths
 * and an outside cancel() end in cancel(), which clears the socket and streams so the loop stops
 * at its next check.
 */
package com.belronia.S_OBD.Util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

class S_OBD_BluetoothUtil extends Thread {
	
    private final String TAG = "S_OBD_BluetoothUtil";
	
	private BluetoothDevice btDevice;
	/**
	 * Null if creating the socket threw. cancel() also sets it to null, and the loop and catch
	 * blocks in run() take null as the sign that the connection was torn down.
	 */
	private BluetoothSocket mmSocket;
	
	private Handler mHandler;
	
	public static final UUID S_OBD_UUID = UUID.fromString ("00001101-0000-1000-8000-00805F9B34FB");
    public static final String DEVICE_NAME = "device_name";

    InputStream inputStream = null;
    OutputStream outputStream = null;
    
    /**
     * The read loop in run() checks this value, and only setState writes it.
     */
    private int mState = S_OBD_ConnectUtil.STATE_BT_NONE;

    public S_OBD_BluetoothUtil(BluetoothDevice device, Handler handler) {
        BluetoothSocket tmp = null;
        mHandler = handler;

        btDevice = device;
        try {
            // If this throws, the failure is only logged and mmSocket stays null.
            tmp = btDevice.createRfcommSocketToServiceRecord(S_OBD_UUID);
        } catch (IOException e) {
            S_OBD_Log.Log(TAG, "S_OBD_BluetoothUtil", e.getMessage());
        }
        mmSocket = tmp;
    }

    public void run() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is stopped before connecting, because a running discovery slows a connection
        // attempt.
        btAdapter.cancelDiscovery();

        try {
        	setState(S_OBD_ConnectUtil.STATE_BT_CONNECTING);
            mmSocket.connect();
            connected();
        } catch(IOException e1) {
            // A null socket means cancel() already ran, so a failure caused by that close is not
            // reported as a connect error.
            if(mmSocket != null && !isInterrupted()) {
                S_OBD_Log.Log(TAG, "Bluetooth Connect Error", e1.getMessage());
                // connectionFailed posts the fail state and then cancel() posts the none state, so
                // the loop below exits at its first check.
                connectionFailed();
                interrupt();
            }
        }

        while(true) {
        	if(mmSocket == null || mState != S_OBD_ConnectUtil.STATE_BT_CONNECTED) {
        		break;
        	}
        	
    		// A fresh array is made on each pass because it is handed to the Handler as the
    		// message object, and the next read must not overwrite it.
    		byte[] buffer = new byte[S_OBD_Header.PACKET_LENGTH];
    		int bytes;
    		
    		try {
                // The streams are stored in fields so that write() can use them; write() sends
                // nothing until this has run once after connecting.
                inputStream = mmSocket.getInputStream();
                outputStream = mmSocket.getOutputStream();
    			bytes = inputStream.read(buffer);
    			if(bytes > 0) {
    				// arg1 carries the byte count, and only that many leading entries of buffer
    				// are valid.
    				mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_READ, bytes, -1, buffer).sendToTarget();
    			}
    			// Paces the loop. An interrupt during the sleep is ignored, and the loop goes on
    			// to re-check the state.
    			Thread.sleep(100);
            } catch(IOException e2) {
                if(mmSocket != null && !isInterrupted()) {
                    S_OBD_Log.Log(TAG, "Bluetooth Message Read Error", e2.getMessage());
                    // connectionLost ends in cancel(), which sets the state to none and so ends
                    // the loop.
                    connectionLost();
                }
            } catch (InterruptedException e) {
			}
    	}
    }



    private void connected() {
        setState(S_OBD_ConnectUtil.STATE_BT_CONNECTED);
        if (btDevice != null) {
        	// Send the name and address of the connected device to the handler
            Message msg = mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(DEVICE_NAME, btDevice.getName());
            // Receivers read the name under DEVICE_NAME and the address under the literal key
            // BTAddress.
            bundle.putString("BTAddress", btDevice.getAddress());
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    private void connectionFailed() {
        setState(S_OBD_ConnectUtil.STATE_BT_CONNECT_FAIL);
        Message msg = mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        // The Handler reads its text from the toast key; this message reports a failed connect.
        bundle.putString("toast", "장치와의 연결에 실패하였습니다.");
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // A STATE_BT_CONNECT_FAIL change on this path is always followed by STATE_BT_NONE from
        // cancel().
        cancel();
    }
    
    private void connectionLost() {
    	setState(S_OBD_ConnectUtil.STATE_BT_DISCONNECT);
        Message msg = mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "장치와의 연결이 해제되었습니다.");
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        cancel();
    }

    /**
     * Can be called from another thread. The socket is copied and the field is cleared before
     * closing, so the read loop sees null and its catch does not report the close as a lost
     * connection. Close errors are ignored.
     */
    public void cancel() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        btAdapter.cancelDiscovery();

        BluetoothSocket socket = mmSocket;
        mmSocket = null;
        inputStream = null;
        outputStream = null;
        btDevice = null;
        try {
            if(socket != null) {
                socket.close();
            }
        } catch(IOException e) {
        }
        setState(S_OBD_ConnectUtil.STATE_BT_NONE);
    }

    /**
     * Writes to the stream that the read loop captured. If that stream is not set yet, or cancel()
     * has cleared it, nothing is sent and no MESSAGE_WRITE is posted. After a successful write,
     * the same array goes to the Handler.
     */
    public void write(byte[] buffer) {
        OutputStream out = outputStream;
        try
        {
    		if(out != null) {
    			S_OBD_Log.Log(TAG, "Write", new String(buffer));
    			out.write(buffer);
    			
    			mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
    		}
        }
        catch (IOException e)
        {
        	S_OBD_Log.Log(TAG, "Bluetooth Write Error", e.getMessage());
        }
    }

    /**
     * arg1 is the new state, and the message is posted even when the state is unchanged.
     */
    private void setState(int state) {
        mState = state;

        mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }
}
