package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the card gateway of the payment SDK (com.garrovo.my2c2psdk) on
 * https://[sandbox.]gateway.example/payment/...: POST merchant-options takes the merchant-detail
 * JSON CMS-encrypted for the gateway (stubs/shop/gateway.p12) and answers the merchant's details
 * and options as plain JSON; POST request takes "paymentRequest=" a CMS-encrypted PaymentRequest
 * XML and answers a PaymentResponse XML CMS-encrypted for the merchant's certificate, Base64.
 * Merchants, their secret keys and certificates: stubs/shop/gateway.json. Every payment is
 * declined unless a test calls {@link #approveNext()}.
 */
public final class GatewayApi {
    private static final String DIR = System.getProperty("gateway.dir", "stubs/shop");
    private static final List<Map<String, String>> PAYMENTS = new ArrayList<>();
    private static boolean approveNext;
    private static JsonObject merchants;
    private static PrivateKey key;

    private GatewayApi() {
    }

    /** Test hook: the next payment request is approved ("00"); every other is declined ("05"). */
    public static synchronized void approveNext() {
        approveNext = true;
    }

    /** The payments received so far: merchantID, uniqueTransactionCode, amt, currencyCode, masked pan, respCode. */
    public static synchronized List<Map<String, String>> payments() {
        return new ArrayList<>(PAYMENTS);
    }

    /** Answers an exchange on a gateway host and returns true; false (nothing done) for any other host. */
    static boolean answer(HttpExchange ex) {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.US);
        if (!host.equals("gateway.example") && !host.equals("sandbox.gateway.example")) return false;
        int status = 200;
        String type = "text/plain; charset=utf-8";
        String out;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String text = body.toString(StandardCharsets.UTF_8).trim();
            String path = ex.getRequestURI().getPath();
            if (!ex.getRequestMethod().equals("POST")) {
                status = 405;
                out = "POST only";
            } else if (path.equals("/payment/merchant-options")) {
                type = "application/json; charset=utf-8";
                out = merchantOptions(JsonParser.parseString(decrypt(text)).getAsJsonObject()).toString();
            } else if (path.equals("/payment/request") && text.startsWith("paymentRequest=")) {
                out = payment(decrypt(ShopServer.Req.decode(text.substring(15), true)));
            } else {
                status = 404;
                out = "Not found";
            }
        } catch (NoSuchElementException e) {
            status = 404;
            out = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            out = "Bad request: " + e;
        }
        try {
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
        return true;
    }

    /** The merchant's details and the options it offers for the requested paymentOption. */
    private static JsonObject merchantOptions(JsonObject request) throws Exception {
        JsonObject m = merchants().getAsJsonObject(Json.str(request, "merchantID"));
        if (m == null) return Json.obj("resCode", "03", "resDesc", "Merchant not found");
        JsonArray list = Json.arrAt(Json.objAt(m, "paymentOptions"), Json.str(request, "paymentOption"));
        return Json.obj("merchant", m.get("merchant"), "payment", m.get("payment"), "options", m.get("options"),
                "paymentOption", Json.obj("paymentOptionList", list));
    }

    /** Checks the request's hash, declines or approves, records the payment and answers it encrypted. */
    private static synchronized String payment(String xml) throws Exception {
        Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        String merchantID = text(req, "merchantID"), invoice = text(req, "uniqueTransactionCode"), amt = text(req, "amt");
        JsonObject m = merchants().getAsJsonObject(merchantID);
        if (m == null) throw new NoSuchElementException("Merchant not found");
        String secret = Json.str(m, "secretKey");
        boolean hashOk = hmac("HmacSHA256", merchantID + invoice + amt, secret).equalsIgnoreCase(text(req, "hashValue"));
        boolean paid = hashOk && approveNext;
        approveNext = false;
        String code = paid ? "00" : hashOk ? "05" : "99";
        String tranRef = String.valueOf(1000001 + PAYMENTS.size());
        String pan = text(req, "pan");
        Map<String, String> record = new LinkedHashMap<>();
        record.put("merchantID", merchantID);
        record.put("uniqueTransactionCode", invoice);
        record.put("amt", amt);
        record.put("currencyCode", text(req, "currencyCode"));
        record.put("pan", pan.length() < 10 ? pan : pan.substring(0, 6) + "X".repeat(pan.length() - 10) + pan.substring(pan.length() - 4));
        record.put("respCode", code);
        PAYMENTS.add(record);
        String reply = "<PaymentResponse>" + el("version", text(req, "version")) + el("merchantID", merchantID)
                + el("respCode", code) + el("pan", record.get("pan")) + el("amt", amt) + el("uniqueTransactionCode", invoice)
                + el("tranRef", tranRef) + el("status", paid ? "A" : "F")
                + el("failReason", paid ? "Approved" : hashOk ? "Declined" : "Invalid hash value")
                + el("paymentChannel", text(req, "paymentChannel"))
                + el("hashValue", hmac("HmacSHA256", merchantID + tranRef + amt, secret)) + "</PaymentResponse>";
        return encrypt(reply, new File(DIR, Json.str(m, "certificate")));
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static String el(String tag, String value) {
        return "<" + tag + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
    }

    /** Upper-case hex HMAC with the merchant's secret key. */
    private static String hmac(String algorithm, String data, String secret) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), algorithm));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) hex.append(String.format(Locale.US, "%02X", b));
        return hex.toString();
    }

    /** Base64 of a CMS envelope for the gateway, opened with the gateway's own key. */
    private static String decrypt(String base64) throws Exception {
        CMSEnvelopedData cms = new CMSEnvelopedData(Base64.getMimeDecoder().decode(base64));
        RecipientInformation recipient = (RecipientInformation) cms.getRecipientInfos().getRecipients().iterator().next();
        return new String(recipient.getContent(new JceKeyTransEnvelopedRecipient(gatewayKey())
                .setProvider(new BouncyCastleProvider())), StandardCharsets.UTF_8);
    }

    /** Base64 of a CMS envelope (AES-128-CBC) for the certificate in this PEM file. */
    private static String encrypt(String text, File certificate) throws Exception {
        X509Certificate cert;
        try (InputStream in = new FileInputStream(certificate)) {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(new BouncyCastleProvider()));
        CMSEnvelopedData data = generator.generate(new CMSProcessableByteArray(text.getBytes(StandardCharsets.UTF_8)),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(new BouncyCastleProvider()).build());
        return Base64.getEncoder().encodeToString(data.getEncoded());
    }

    private static synchronized PrivateKey gatewayKey() throws Exception {
        if (key == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(DIR, "gateway.p12"))) {
                ks.load(in, "stand-in".toCharArray());
            }
            key = (PrivateKey) ks.getKey("gateway", "stand-in".toCharArray());
        }
        return key;
    }

    private static synchronized JsonObject merchants() throws Exception {
        if (merchants == null) {
            merchants = JsonParser.parseString(Files.readString(new File(DIR, "gateway.json").toPath()))
                    .getAsJsonObject().getAsJsonObject("merchants");
        }
        return merchants;
    }
}
