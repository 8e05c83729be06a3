/*
 * Negotiates a secure channel with the server, then encodes outgoing and decodes incoming messages
 * using the negotiated settings. createSecurityChannel makes an RSA key pair and posts its public
 * modulus and exponent to the app URL's /mobile/shake path. It stores the reply's algorithm,
 * crypto and zip flags, the RSA-decrypted key and the channel switch in ChannelConfig. The
 * one-argument encode and decode read those static settings, while the longer overloads take them
 * as parameters. Encoding zips, then encrypts, then Base64-encodes; decoding decrypts, then unzips
 * the given bytes.
 */
package com.peldelia.emp.client.core.security;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.security.ChannelException;
import com.peldelia.emp.client.uitl.Base64Utils;
import com.peldelia.emp.client.uitl.Compress;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.crypto.AES256;
import com.peldelia.emp.client.uitl.crypto.DES;
import com.peldelia.emp.client.uitl.crypto.RSA;
import com.peldelia.emp.client.uitl.crypto.SymmetricEncryption;

import java.io.UnsupportedEncodingException;

/**
 * 安全通道管理类
 *
 */
public class SecurityMananger {

    /**
     * 创建安全通道协商
     *
     * @return 协商是否成功
     */
    public static boolean createSecurityChannel() {
        Log.d("ChannelAgreement", "开始创建安全通道......");
        // Any exception in key generation, sending or reply handling ends in false. True comes
        // only after the whole reply has been applied.
        try {
            RSA rsa = new RSA();
            // A new key pair is made per negotiation. Its private half stays in rsa and later
            // unwraps the key sent by the server.
            rsa.generateKeys();
            String pubModulus = rsa.getPubModulus();
            String pubExponent = rsa.getPubExponent();
            JSONObject jsondata = new JSONObject();
            jsondata.put("funcId", "InitHttpCrypto");
            JSONObject data = new JSONObject();
            data.put("publicKeyMod", pubModulus);
            data.put("publicKeyExp", pubExponent);
            jsondata.put("data", data);

            String dataUrl = ConfigManager.getClientConfig().getAppUrl() + "/mobile/shake";
            Log.d("lxg", "安全通道握手地址:"+dataUrl);
            IHttpClient request = HttpClientFactory.getHttpClient();
            request.setRequestURL(dataUrl);
            // The request JSON is sent as one line in a body field named data.
            request.send("data="+JsonUtil.toOneLineString(jsondata));
            try {
                // The response bytes collected by the client are read as UTF-8 before parsing.
                String returnStr = new String(request.getOutputStream().toByteArray(), "utf8");
                Log.d("SecurityMananger", "recived data:" + returnStr);
                JSONObject json = JSONObject.parseObject(returnStr);

                boolean success = JsonUtil.getBoolean(json, "success");
                if (!success) {
                    // On a false success flag, ChannelException.raise receives the server's error
                    // code and message joined together, and any exception lands in the catch
                    // below.
                    ChannelException.raise(ChannelException.Error.SERVER_ERROR, null,
                            json.getString("errCode") + json.getString("errMsg"));
                }

                ChannelConfig.setAlgorithm(JsonUtil.getString(json, "algorithm"));
                ChannelConfig.setCrypto(JsonUtil.getBoolean(json, "isCrypto"));

                String key = JsonUtil.getString(json, "cryptoKey");

                // An empty key is stored as empty. Otherwise the server's value is decrypted with
                // this negotiation's RSA private key and the plain key is stored.
                if (Tools.isStrEmpty(key)) {
                    ChannelConfig.setCryptoKey("");
                } else {
                    key = rsa.decryptByPrivateKey(key, "utf8"); // key加密的原文
                }
                ChannelConfig.setCryptoKey(key);
                ChannelConfig.setZip(JsonUtil.getBoolean(json, "isZip"));


                ChannelConfig.setUseChannel(JsonUtil.getBoolean(json, "isUseChannel"));
                Log.d("SecurityMananger", "是否使用安全通道:"+ ChannelConfig.isUseChannel());
                // done is written last. If an earlier step threw, the algorithm and crypto flag
                // already written stay in ChannelConfig while done keeps its old value.
                ChannelConfig.setDone(true);

            } catch (Exception e) {
                Log.e("ChannelAgreement", "安全通道协商处理错误", e);
                return false;
            }
        } catch (Exception e) {
            Log.e("ChannelAgreement", "安全通道协商处理错误", e);
            return false;
        }
        Log.d("ChannelAgreement", "创建安全通道完成......");
        return true;
    }

    /**
     * 安全通道解码服务器报文
     *
     * @param msg 报文
     * @return 解密后报文
     */
    public static String decode(String msg) {
        return decode(msg, ChannelConfig.isUseChannel(), ChannelConfig.isZip(), ChannelConfig.isCrypto(), ChannelConfig.getAlgorithm(), ChannelConfig.getCryptoKey());

    }

    /**
     * 安全通道解码服务器报文
     *
     * @param msg           报文
     * @param openChannel   安全通道开关
     * @param openZip       压缩启用开关
     * @param openEncrypto  加密启用开关
     * @param algorithm     加密算法
     * @param encryptionKey 密钥
     * @return 解密后报文
     */
    public static String decode(String msg, boolean openChannel, boolean openZip, boolean openEncrypto, String algorithm, String encryptionKey) {
        // With the channel off, the text comes back unchanged. Otherwise its UTF-8 bytes go
        // through the byte overload.
        if (!openChannel) {
            return msg;
        }
        byte b[] = null;
        try {
            // UTF8 is supported on every Java platform, so this catch is not expected to run.
            b = msg.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decode(b, openChannel, openZip, openEncrypto, algorithm, encryptionKey);
    }

    /**
     * 安全通道解码服务器报文
     *
     * @param msg 报文
     * @return 解密后报文
     */
    public static String decode(byte msg[]) {
        return decode(msg, ChannelConfig.isUseChannel(), ChannelConfig.isZip(), ChannelConfig.isCrypto(), ChannelConfig.getAlgorithm(), ChannelConfig.getCryptoKey());

    }

    /**
     * 安全通道解码服务器报文
     *
     * @param msg           报文
     * @param openChannel   安全通道开关
     * @param openZip       压缩启用开关
     * @param openEncrypto  加密启用开关
     * @param algorithm     加密算法
     * @param encryptionKey 密钥
     * @return 解密后报文
     */
    public static String decode(byte msg[], boolean openChannel, boolean openZip, boolean openEncrypto, String algorithm, String encryptionKey) {
        // With the channel off, the bytes are only read as UTF-8. With it on, decryption runs
        // before unzipping, the reverse of encode's order.
        if (openChannel) {
            // 解密
            if (openEncrypto) {
                SymmetricEncryption encryption = null;
                // Only "AES" (handled by AES256) and "DES" are accepted, without regard to case.
                // Any other name, including empty or null, returns an empty string rather than
                // throwing.
                if ("AES".equalsIgnoreCase(algorithm)) {
                    encryption = new AES256();
                } else if ("DES".equalsIgnoreCase(algorithm)) {
                    encryption = new DES();
                } else {
                    Log.d("decode", "处理服务器响应异常：不支持加密算法：" + algorithm);
                    return "";
                }
                byte b[] = encryption.decryptByteToByte(msg, encryptionKey);

                // A null decryption result also yields an empty string, the same as an unsupported
                // algorithm.
                if (b == null) {
                    Log.d("decode", "处理服务器响应异常：解密失败：" + algorithm);
                    return "";
                } else {
                    Log.d("decode", "解密报文成功");
                    msg = b;
                }
            }
            // 解压缩
            if (openZip) {
                msg = Compress.unzipByteToByte(msg);
            }
        }
        // Any failure here, including a null array from unzipping, gives an empty string.
        try {
            return new String(msg, "UTF8");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 安全通道编码请求报文
     *
     * @param msg 报文
     * @return 编码后报文
     */
    public static String encode(String msg) {
        Log.d("encode", "encode message:" + msg);
        String newMsg = encode(msg, ChannelConfig.isUseChannel(), ChannelConfig.isZip(), ChannelConfig.isCrypto(), ChannelConfig.getAlgorithm(), ChannelConfig.getCryptoKey());
        Log.d("encode", "encoded msg:" + newMsg);
        return newMsg;

    }

    /**
     * 安全通道编码请求报文，先压缩后加密
     *
     * @param msg          报文
     * @param isUseChannel 安全通道开关
     * @param isZip        压缩启用开关
     * @param isCrypto     加密启用开关
     * @param algorithm    加密算法
     * @param key          密钥
     * @return 编码后报文
     */
    public static String encode(String msg, boolean isUseChannel, boolean isZip, boolean isCrypto, String algorithm, String key) {
        // With the channel off, the message is returned as is.
        if (!isUseChannel) {
            Log.d("encode", "服务端未启用加密通道");
            return msg;
        }
        Log.d("encode", "encode algorithm:" + algorithm);
        byte b[] = null;
        try {
            b = msg.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Zipping runs first on the raw UTF-8 bytes, so encryption covers the compressed data.
        if (isZip) {
            Log.d("encode", "数据压缩");
            b = Compress.zipBytesToBytes(b);
        }
        if (isCrypto) {
            SymmetricEncryption encryption = null;
            if ("AES".equalsIgnoreCase(algorithm)) {
                Log.d("encode", "AES256 加密");
                encryption = new AES256();
            } else if ("DES".equalsIgnoreCase(algorithm)) {
                Log.d("encode", "DES 加密");
                encryption = new DES();
            } else {
                // Here an unsupported algorithm throws RuntimeException, and so does a null
                // encryption result, where decode returns an empty string instead.
                throw new RuntimeException("不支持加密算法：" + algorithm);
            }
            b = encryption.encryptByteToByte(b, key);
            Log.d("encode", "数据加密");
            if (b == null) {
                throw new RuntimeException("加密发生异常：" + algorithm);
            }
        }

        // When neither step ran, the bytes are turned back into the same text instead of Base64.
        // For example, "hello" with the channel on but zip and crypto off comes back as "hello".
        if (!isZip && !isCrypto) {
            Log.d("encode", "数据未进行安全处理");
            try {
                return new String(b, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Zipped or encrypted bytes are sent as Base64 text. This line is also reached if the
        // UTF-8 conversion above throws.
        return Base64Utils.encode(b);
    }

    /**
     * 清除安全通道配置
     */
    public static void reset(){
         // useChannel keeps its value, since ChannelConfig.reset does not touch it.
         ChannelConfig.reset();
         Log.d("init", "安全通道配置清除");
    }
}
