/*
 * Encrypts and decrypts every buffer crossing a BaseTunnel with the Crypt chosen from the config's
 * cipher method and password, and opens the tunnel by sending an encrypted destination header.
 * Both transforms and the connect request reuse the caller's buffer and leave it flipped, so the
 * result is the readable region.
 */
package com.garrezo.vpn.tunnel.shadowsocks;

import app.tunnel.BaseTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;

public class ShadowsocksTunnel extends BaseTunnel
{
  private ShadowsocksConfig config;
  private Crypt cipher;


  private boolean connected;


  public ShadowsocksTunnel(ShadowsocksConfig srv, Selector selector) throws IOException
  {
    super(srv.host, selector);
    this.config = srv;
    this.cipher = CryptFactory.get(config.cipherMethod, config.password);
  }

  @Override
  protected void decrypt(ByteBuffer data) {
    // The array is sized by limit, so the buffer must arrive with position zero or get throws
    // BufferUnderflowException, and the cipher output must also fit within the buffer's capacity.
    byte[] bytes = new byte[data.limit()];
    data.get(bytes);
    byte[] result = cipher.decrypt(bytes);
    data.clear();
    data.put(result);
    data.flip();
  }

  @Override
  protected void encrypt(ByteBuffer data) {
    byte[] bytes = new byte[data.limit()];
    data.get(bytes);
    byte[] result = cipher.encrypt(bytes);
    data.clear();
    data.put(result);
    data.flip();
  }


  @Override
  protected void sendConnectRequest(ByteBuffer data) throws IOException {
    data.clear();
    // address type 3: domain name
    int type = 3;
    data.put((byte)type);
    // The header is a type byte, one length byte, the host bytes and a big-endian two-byte port,
    // so host a.io on port 443 gives 1+1+4+2 = 8 bytes.
    byte[] rawAddr = destAddress.getHostName().getBytes();
    data.put((byte)(rawAddr.length));
    data.put(rawAddr);
    data.putShort((short)destAddress.getPort());
    data.flip();
    byte[] bytes = new byte[data.limit()];
    data.get(bytes);
    data.clear();
    data.put(cipher.encrypt(bytes));
    data.flip();
    // Sent the connect request encrypt data. This request data is special.
    if (write(data, true))
    {
      connected = true;
      onTunnelEstablished(); // Next for read
    }
    else
    {
      connected = true;
      waitForWrite();
    }

  }

  @Override
  protected void release() {
    config = null;
    cipher = null;
  }

  @Override
  protected boolean isConnected()
  {
    return connected;
  }

}
