/*
 * Keeps one TCP link to a device on its own thread. run() makes up to ten connect attempts 200 ms
 * apart, then polls the socket every 100 ms and passes each batch of received bytes to the Handler
 * as MESSAGE_READ. write() sends a framed command from the caller's thread over the same socket,
 * so it works only after run() has connected. Every state change goes to the Handler as
 * MESSAGE_STATE_CHANGE with the state in arg1, and cancel() releases the streams and socket, then
 * posts a disconnect state and a toast text. The socket, the two stream wrappers and the
 * disconnected flag are shared between the polling thread and callers of cancel() or write().
 */
package com.belronia.S_OBD.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class S_OBD_TCP extends Thread
{
    private final int      TRY_CNT                  = 10;
    private final String   TAG                      = "S_OBD_WiFiUtil";

    /**
     * The constructor replaces this handler with its argument, and every message of this class
     * goes to that handler.
     */
    Handler                mHandler                 = new Handler();
    Socket                 mSock;

    BufferedReader         receiveBuffer            = null;
    InputStreamReader      inputReader;
    BufferedWriter         sendBuffer               = null;

    private String         serverIp;
    private int            serverPort;

    private int            mState;

    /**
     * Set true only at the end of a successful Connect(), and set false by cancel() while the
     * thread is alive.
     */
    boolean                disconnected             = false;

    public S_OBD_TCP(String ip, int port, Handler handler)
    {
        mHandler = handler;
        serverIp = ip;
        serverPort = port;
        mState = S_OBD_ConnectUtil.STATE_WIFI_NONE;
    }

    /**
     * Each release step has its own try, so a failure in one still lets the later steps run. The
     * disconnect state and toast are posted on every call, even if no connection was ever made.
     * Setting the buffers to null also ends run()'s loop, which tests them; an interrupt that
     * lands in Thread.sleep is consumed by run()'s InterruptedException catch, which clears the
     * flag.
     */
    public void cancel()
    {
        try
        {
            if(isAlive())
            {
                this.interrupt();
                disconnected = false;
            }   
        }
        catch (Exception e)
        {
        }
        
        try
        {
            if (receiveBuffer != null)
            {
                receiveBuffer.close();
                receiveBuffer = null;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (sendBuffer != null)
            {
                sendBuffer.close();
                sendBuffer = null;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (mSock != null)
            {
                mSock.shutdownInput();
            }
        }
        catch (IOException e)
        {
        }

        try
        {
            if (mSock != null)
            {
                mSock.shutdownOutput();
            }
        }
        catch (IOException e)
        {
        }

        try
        {
            if ((mSock != null) && !mSock.isClosed())
            {
                mSock.close();
            }
        }
        catch (Exception e)
        {
        }
        
        setState(S_OBD_ConnectUtil.STATE_WIFI_DISCONNECT);

        Message msg = mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast",
                "장치와의 연결이 해제되었습니다.");
        msg.setData(bundle);
        mHandler.sendMessage(msg);        
    }

    /**
     * A failure to open the socket returns false so run() can retry. A failure to wrap a stream is
     * only printed and leaves that buffer null, which makes run()'s read loop exit at once.
     */
    private Boolean Connect()
    {
        setState(S_OBD_ConnectUtil.STATE_WIFI_CONNECTING);

        try
        {
            S_OBD_Log.Log(TAG, "Connect", "Start");

            SocketAddress addr = new InetSocketAddress(serverIp, serverPort);
            mSock = new Socket();
            // Each attempt waits up to 30 seconds, so ten timed-out attempts take about five
            // minutes in all.
            mSock.connect(addr , 30000);  
        }
        catch (Exception e)
        {
            S_OBD_Log.Log(TAG, "Connect", "==========================================");
            S_OBD_Log.Log(TAG, "Connect", e.getMessage());
            e.printStackTrace();
            S_OBD_Log.Log(TAG, "Connect", "==========================================");
            return false;
        }

        try
        {
            receiveBuffer = new BufferedReader(new InputStreamReader(mSock.getInputStream()));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            sendBuffer = new BufferedWriter(new OutputStreamWriter(mSock.getOutputStream()));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        S_OBD_Log.Log(TAG, "Connected", "Connected => " + mSock.isConnected());
        setState(S_OBD_ConnectUtil.STATE_WIFI_CONNECTED);

        disconnected = true;
        return true;
    }

    public void write(String receiveMessage , int retrans)
    {
        S_OBD_Log.Log(TAG, "Write 1", receiveMessage);
        
        // getBytes uses the platform default charset, so the body length counts bytes, not
        // characters.
        byte[] messageBytes = receiveMessage.getBytes();
        byte[] header = new byte[20];
        byte[] body = new byte[messageBytes.length + 2];
        
        // Body is framed by STX (0x02) and ETX (0x03)
        body[0] = S_OBD_Header.STX;
        body[body.length - 1] = S_OBD_Header.ETX;

        System.arraycopy(messageBytes, 0, body, 1, messageBytes.length);

        S_OBD_Log.Log(TAG, "Write 2", S_OBD_ByteUtil.byte2Hex(body));

        // Header: command, body length, result type, retransmit flag, reserved
        int[] nHeader = 
        {   4004 , 
            body.length, 
            1,
            retrans ,
            0
        };
                
        // Each of the five header values fills 4 bytes at offset i*4, which fills the 20-byte
        // header exactly.
        for(int i = 0 ; i < nHeader.length ; i ++)
        {
            System.arraycopy(S_OBD_ByteUtil.intToByteArray(nHeader[i], 4), 0, header, i * 4, 4);
        }
        
        // For example, the message "AB" gives a 4-byte body (STX, 'A', 'B', ETX) and a header
        // holding 4004, 4, 1, retrans and 0, so 24 bytes are sent.
        byte[] tempBuffer = new byte[body.length + header.length];
        
        S_OBD_Log.Log(TAG, "Write 3", S_OBD_ByteUtil.byte2Hex(body));
        
        System.arraycopy(header, 0, tempBuffer, 0, header.length);
        System.arraycopy(body, 0, tempBuffer, header.length, body.length);
        
        try
        {
            S_OBD_Log.Log(TAG, "Write 4", new String(tempBuffer));
            S_OBD_Log.Log(TAG, "Write 5", S_OBD_ByteUtil.byte2Hex(tempBuffer));
            
            // This writes straight to the socket's stream, not through sendBuffer. Before run()
            // has connected, mSock is null, and the resulting exception is caught below like an
            // I/O error.
            mSock.getOutputStream().write(tempBuffer);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A failed send only reports the disconnected state to the handler; closing the socket
            // and thread is left to cancel().
            mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_STATE_CHANGE,
                    S_OBD_ConnectUtil.STATE_WIFI_DISCONNECT, -1).sendToTarget();
        }catch (Exception e)
        {
            e.printStackTrace();
            mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_STATE_CHANGE,
                    S_OBD_ConnectUtil.STATE_WIFI_DISCONNECT, -1).sendToTarget();
        }
    }

    @Override
    public void run()
    {
        int tryConnect = 0;

        // Connect() runs first on each pass, and tryConnect counts failures. An interrupted sleep
        // skips the increment, so that failure is not counted.
        while (tryConnect < TRY_CNT && !Connect())
        {
            try
            {
                Thread.sleep(200);
                tryConnect = tryConnect + 1;
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            S_OBD_Log.Log(TAG, "Thread", "Connect");
            Log.e(TAG, "Thread => Connect");
        }

        // tryConnect stays below TRY_CNT only when Connect() succeeded; after ten failures it
        // equals TRY_CNT.
        if (tryConnect < TRY_CNT)
        {
            while (!isInterrupted() && mSock != null && receiveBuffer != null &&
                    sendBuffer != null) 
            {
                try 
                {
                    int readLen = 0;

                    isInterrupted();
                    // available() keeps the loop from blocking in read, so the interrupt and null
                    // checks run at least every 100 ms.
                    readLen = mSock.getInputStream().available();
                    if (readLen > 0) 
                    {
                        byte[] receiveMessage = new byte[readLen];
                        mSock.getInputStream().read(receiveMessage);
                        if ((receiveMessage != null) && (receiveMessage.length != 0)) 
                        {
                            // Each read gets a new array, passed as obj with its length in arg1,
                            // so the handler can keep it.
                            mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_READ ,  receiveMessage.length, -1, receiveMessage).sendToTarget();
                        }
                    }
                    Thread.sleep(100);
                 
                }
                catch (InterruptedException e)
                {
                }
                catch (Exception e) 
                {
                    // A read error ends the link as a disconnect, unless cancel() is already
                    // ending it.
                    if (disconnected)
                    {
                        cancel();
                    }
                }
            }
        }
        else 
        {
            // connectionFailed() posts CONNECT_FAIL and then calls cancel(), so the handler sees
            // CONNECT_FAIL, then DISCONNECT, with two toasts.
            connectionFailed();
            this.interrupt();
        }
    }

    /**
     * The state is stored, then posted from whichever thread calls this.
     */
    private void setState(int state)
    {
        mState = state;
        mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_STATE_CHANGE, mState, -1)
                .sendToTarget();
    }

    private void connectionFailed()
    {
        setState(S_OBD_ConnectUtil.STATE_WIFI_CONNECT_FAIL);

        Message msg = mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast",
                "장치와의 연결에 실패하였습니다.");
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        S_OBD_TCP.this.cancel();
    }

    public static final String intToIpAddress(int ipAddress)
    {
        return String.format("%d.%d.%d.%d", (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

}
