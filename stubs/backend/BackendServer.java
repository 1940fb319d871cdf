// Stand-in for the service's real backend server (not part of this app): a small working HTTP server over a seeded data set, for running and testing the app on this machine.
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    /** The whole data set in memory (trucks, orders, dumps, visits, versi, info). */
    public JSONObject db;

    private static final String[] TRUCK_FIELDS = {"idf_truk", "no_polisi", "tahun", "panjang_selang", "kapasitas",
            "username", "nama_supir", "nama_pekerja1", "nama_pekerja2", "status", "no_hp"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final ExecutorService executor;

    /** A page of HTML with its HTTP status. */
    private record Page(int code, String html) {}

    private BackendServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("sidoarjo.port", "8080"));
        start(port);
        System.out.println("Backend on http://localhost:" + port + "/");
    }

    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            BackendServer b = new BackendServer(http, pool);
            b.reset();
            http.createContext("/", b::handle);
            http.setExecutor(pool);
            http.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void reset() {
        Path seed = Path.of(System.getProperty("sidoarjo.seed", "stubs/backend/seed.json"));
        try {
            db = new JSONObject(Files.readString(seed, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad seed " + seed + ": " + e.getMessage(), e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object out;
            int code = 200;
            try {
                synchronized (this) {
                    out = switch (path) {
                        case "cek_versi" -> json(0, "OK", rows(List.of(db.getJSONObject("versi"))));
                        case "login" -> login(p);
                        case "spk" -> orderList(p, o -> !o.optString("statlaydet").equals("mon_iplt")
                                && !o.optString("statlaydet").equals("Batal"));
                        case "histori" -> orderList(p, o -> true);
                        case "spk_det" -> spkDet(p);
                        case "spk_det_status" -> spkDetStatus(p);
                        case "spk_batal" -> spkBatal(p);
                        case "virtual" -> virtual(p);
                        case "qrcode" -> qrcode(p);
                        case "info" -> info();
                        case "iplt" -> iplt(p);
                        case "iplt_cari" -> ipltCari(p);
                        case "iplt_found" -> ipltFound(p);
                        case "iplt_data" -> ipltData(p);
                        case "rubah_pass" -> rubahPass(p);
                        default -> null;
                    };
                }
                if (out == null) {
                    code = 404;
                    out = error(1, "Path tidak dikenal: /" + path);
                }
            } catch (Exception e) {
                code = 500;
                out = error(1, "Kesalahan server: " + e);
            }
            if (out instanceof Page page) {
                send(ex, page.code(), "text/html; charset=utf-8", page.html());
            } else {
                send(ex, code, "application/json; charset=utf-8", out.toString());
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Parameters of a query string or a form body, URL-decoded as UTF-8. */
    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) return p;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** The JSON answer: {err_code, message, jumdat, data}. */
    private static JSONObject json(int err, String message, JSONArray data) throws JSONException {
        return new JSONObject().put("err_code", err).put("message", message)
                .put("jumdat", data.length()).put("data", data);
    }

    private static JSONObject error(int err, String message) {
        try {
            return json(err, message, new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray rows(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        list.forEach(a::put);
        return a;
    }

    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.optString(k));
        return o;
    }

    // ---------------------------------------------------------------- data access

    private List<JSONObject> list(String name) {
        JSONArray a = db.optJSONArray(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private JSONObject find(String list, String key, String value) {
        for (JSONObject o : list(list)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    /** The order with this idf_spk if it belongs to truck idfTruk, else null. */
    private JSONObject truckOrder(String idfSpk, String idfTruk) {
        JSONObject o = find("orders", "idf_spk", idfSpk);
        return o != null && o.optString("idf_truk").equals(idfTruk) ? o : null;
    }

    private JSONObject firstFinished(String idfTruk) {
        for (JSONObject o : list("orders"))
            if (o.optString("idf_truk").equals(idfTruk) && o.optString("statlaydet").equals("mon_selesai")) return o;
        return null;
    }

    /** The bill: tagihan once completed, else the flat L2T2 price, else the price per unit. */
    private static String bill(JSONObject o) {
        if (!o.optString("tagihan").isEmpty()) return o.optString("tagihan");
        return o.optString("golpel").equals("L2T2") ? o.optString("bayar_t2") : o.optString("bayar");
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---------------------------------------------------------------- JSON endpoints

    private JSONObject login(Map<String, String> p) throws JSONException {
        for (JSONObject t : list("trucks")) {
            if (t.optString("username").equals(p.getOrDefault("username", ""))
                    && t.optString("password").equals(p.getOrDefault("password", ""))
                    && !t.optString("username").isEmpty()) {
                return json(0, "Login berhasil", rows(List.of(pick(t, TRUCK_FIELDS))));
            }
        }
        return error(1, "Username atau password salah");
    }

    private JSONObject orderList(Map<String, String> p, Predicate<JSONObject> filter) throws JSONException {
        String truk = p.getOrDefault("idf_truk", "");
        if (find("trucks", "idf_truk", truk) == null) return error(1, "Truk tidak ditemukan");
        int offset;
        try {
            offset = Math.max(0, Integer.parseInt(p.getOrDefault("page", "0").trim()));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        List<JSONObject> all = list("orders").stream()
                .filter(o -> o.optString("idf_truk").equals(truk)).filter(filter).toList();
        List<JSONObject> page = all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE_SIZE, all.size()));
        return json(0, "OK", rows(page));
    }

    private JSONObject spkDet(Map<String, String> p) throws JSONException {
        String no = p.getOrDefault("no_order", "");
        JSONObject o = find("orders", "no_order", no);
        return o == null ? error(1, "SPK tidak ditemukan") : json(0, "OK", rows(List.of(o)));
    }

    private JSONObject spkDetStatus(Map<String, String> p) throws JSONException {
        JSONObject o = truckOrder(p.getOrDefault("idf_spk", ""), p.getOrDefault("idf_truk", ""));
        if (o == null) return error(1, "SPK tidak ditemukan");
        switch (p.getOrDefault("status", "")) {
            case "mon_sampai" -> {
                if (!o.optString("npal").equals(p.getOrDefault("npal", "").trim())) return error(1, "NPA tidak sesuai");
                o.put("statlaydet", "mon_sampai");
                return json(0, "Petugas telah sampai di lokasi", rows(List.of(o)));
            }
            case "mon_selesai" -> {
                String jum = p.getOrDefault("jumsedot", "").trim();
                if (!jum.matches("\\d{1,9}") || Integer.parseInt(jum) <= 0) return error(1, "Jumlah sedot tidak valid");
                String bayar = p.getOrDefault("bayar", "").trim();
                String tagihan = bayar.matches("\\d{1,15}") ? bayar
                        : String.valueOf(Long.parseLong(jum) * Long.parseLong(o.optString("bayar", "0")));
                o.put("jumsedot", jum).put("ketsedot", p.getOrDefault("ketsedot", ""))
                        .put("rating", p.getOrDefault("rating", "")).put("tagihan", tagihan)
                        .put("statlaydet", "mon_selesai");
                return json(0, "Penyedotan selesai", rows(List.of(o)));
            }
            default -> {
                return error(1, "Status tidak dikenal");
            }
        }
    }

    private JSONObject spkBatal(Map<String, String> p) throws JSONException {
        JSONObject o = truckOrder(p.getOrDefault("idf_spk", ""), p.getOrDefault("idf_truk", ""));
        if (o == null) return error(1, "SPK tidak ditemukan");
        String alasan = p.getOrDefault("alsanbatal", "").trim();
        if (alasan.isEmpty()) return error(1, "Alasan harus diisi");
        o.put("statlaydet", "Batal").put("alasan_batal", alasan);
        return json(0, "SPK dibatalkan", rows(List.of(o)));
    }

    private JSONObject iplt(Map<String, String> p) throws JSONException {
        String truk = p.getOrDefault("idf_truk", "");
        List<JSONObject> dumps = new ArrayList<>(list("dumps"));
        Collections.reverse(dumps); // later appended first, then newest time first
        dumps.sort(Comparator.comparing((JSONObject d) -> d.optString("waktu_buang")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : dumps) {
            if (!truk.equals("a") && !d.optString("idf_truk").equals(truk)) continue;
            JSONObject t = find("trucks", "idf_truk", d.optString("idf_truk"));
            JSONObject row = pick(d, "waktu_buang", "kubikasi", "keterangan");
            row.put("no_polisi", t == null ? "" : t.optString("no_polisi"));
            row.put("nama_supir", t == null ? "" : t.optString("nama_supir"));
            out.add(row);
        }
        return json(0, "OK", rows(out));
    }

    private JSONObject ipltCari(Map<String, String> p) throws JSONException {
        String qr = p.getOrDefault("qrcode", "").trim();
        JSONObject t = qr.isEmpty() ? null : find("trucks", "qrcode", qr);
        if (t == null) return error(1, "QR Code truk tidak dikenal");
        String truk = t.optString("idf_truk");
        JSONObject o = firstFinished(truk);
        List<JSONObject> data = new ArrayList<>();
        if (o != null) data.add(pick(o, "idf_spk", "idf_truk", "idf_penyedotan", "pilihan"));
        switch (p.getOrDefault("kode", "")) {
            case "1" -> {
                if (o == null) return error(1, "Tidak ada SPK yang siap dibuang");
                db.getJSONArray("visits").put(new JSONObject().put("idf_truk", truk).put("masuk", now()).put("keluar", ""));
                return json(0, "Truk masuk IPLT", rows(data));
            }
            case "2" -> {
                JSONObject visit = null;
                for (JSONObject v : list("visits")) if (v.optString("idf_truk").equals(truk)) visit = v;
                if (visit == null) return error(1, "Truk belum masuk IPLT");
                if (!visit.optString("keluar").isEmpty()) return error(2, "Truk Sudah Keluar IPLT");
                visit.put("keluar", now());
                return json(0, "Truk keluar IPLT", rows(data));
            }
            default -> {
                return error(1, "Kode tidak dikenal");
            }
        }
    }

    private JSONObject ipltFound(Map<String, String> p) throws JSONException {
        String truk = p.getOrDefault("idf_truk", "");
        JSONObject t = find("trucks", "idf_truk", truk);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list("orders")) {
            if (t == null || !o.optString("idf_truk").equals(truk) || !o.optString("statlaydet").equals("mon_selesai")) continue;
            out.add(new JSONObject().put("no_polisi", t.optString("no_polisi")).put("nama_supir", t.optString("nama_supir"))
                    .put("no_spk", o.optString("no_order")).put("tgl_spk", o.optString("tgl_jadwal"))
                    .put("status", o.optString("statlaydet")).put("pilihan", o.optString("pilihan")).put("iplt", "Belum")
                    .put("tanggung_jawab", o.optString("tanggung_jawab")).put("alamat", o.optString("alamat"))
                    .put("kubikasi", o.optString("jumsedot")));
        }
        return json(0, "OK", rows(out));
    }

    private JSONObject ipltData(Map<String, String> p) throws JSONException {
        String truk = p.getOrDefault("idf_truk", "");
        JSONObject o = truckOrder(p.getOrDefault("idf_spk", ""), truk);
        if (o == null) return error(1, "SPK tidak ditemukan");
        String kubikasi = p.getOrDefault("kubikasi", "").trim();
        if (kubikasi.isEmpty()) return error(1, "Kubikasi harus diisi");
        db.getJSONArray("dumps").put(new JSONObject().put("waktu_buang", now()).put("idf_truk", truk)
                .put("idf_spk", o.optString("idf_spk")).put("kubikasi", kubikasi)
                .put("keterangan", p.getOrDefault("ketbuang", "")));
        o.put("statlaydet", "mon_iplt");
        return json(0, "Data telah disimpan", rows(List.of(pick(o, "idf_spk", "idf_truk", "idf_penyedotan"))));
    }

    private JSONObject rubahPass(Map<String, String> p) throws JSONException {
        JSONObject t = find("trucks", "idf_truk", p.getOrDefault("idf_truk", ""));
        if (t == null || !t.optString("password").equals(p.getOrDefault("pass", ""))) {
            return error(1, "Password sekarang salah");
        }
        String baru = p.getOrDefault("pass_baru", "");
        if (baru.isEmpty()) return error(1, "Password baru harus diisi");
        t.put("password", baru);
        return json(0, "Password telah dirubah", new JSONArray());
    }

    // ---------------------------------------------------------------- HTML pages

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"id\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head>\n<body>\n" + body + "</body></html>\n";
    }

    private static String table(String... labelValue) {
        StringBuilder sb = new StringBuilder("<table>\n");
        for (int i = 0; i < labelValue.length; i += 2) {
            sb.append("<tr><th>").append(esc(labelValue[i])).append("</th><td>").append(esc(labelValue[i + 1]))
                    .append("</td></tr>\n");
        }
        return sb.append("</table>\n").toString();
    }

    private static Page notFound() {
        return new Page(404, html("SPK tidak ditemukan", "<h1>SPK tidak ditemukan</h1>\n"));
    }

    private Page virtual(Map<String, String> p) {
        JSONObject o = find("orders", "idf_spk", p.getOrDefault("idf_spk", ""));
        if (o == null) return notFound();
        String alamat = o.optString("alamat") + ", " + o.optString("nm_desakel") + ", Kec. " + o.optString("nm_kec")
                + ", " + o.optString("nm_kota");
        List<String> cells = new ArrayList<>(List.of("No. SPK", o.optString("no_order"), "Tanggal jadwal",
                o.optString("tgl_jadwal"), "Pelanggan", o.optString("tanggung_jawab"), "NPA", o.optString("npal"),
                "Alamat", alamat, "Telepon", o.optString("telp"), "Layanan", o.optString("jepel"),
                "Status", o.optString("statlaydet")));
        if (!o.optString("jumsedot").isEmpty()) {
            cells.addAll(List.of("Jumlah sedot", o.optString("jumsedot") + " m3", "Tagihan", "Rp " + o.optString("tagihan")));
        }
        return new Page(200, html("SPK " + o.optString("no_order"),
                "<h1>SPK " + esc(o.optString("no_order")) + "</h1>\n" + table(cells.toArray(new String[0]))));
    }

    private Page qrcode(Map<String, String> p) throws Exception {
        JSONObject o = find("orders", "idf_spk", p.getOrDefault("idf_spk", ""));
        if (o == null) return notFound();
        String bill = bill(o);
        return new Page(200, html("Pembayaran " + o.optString("no_order"),
                "<h1>Pembayaran SPK " + esc(o.optString("no_order")) + "</h1>\n"
                        + "<p id=\"pelanggan\">" + esc(o.optString("tanggung_jawab")) + "</p>\n"
                        + "<p id=\"tagihan\">Rp " + esc(bill) + "</p>\n"
                        + "<img id=\"qris\" alt=\"QRIS\" src=\"data:image/png;base64,"
                        + qrPng(o.optString("no_order") + "|" + bill) + "\">\n"));
    }

    /** A QR code for the text, as base64 PNG. */
    private static String qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private Page info() {
        JSONObject info = db.optJSONObject("info");
        if (info == null) info = new JSONObject();
        StringBuilder body = new StringBuilder("<h1>").append(esc(info.optString("judul", "Informasi"))).append("</h1>\n");
        JSONArray par = info.optJSONArray("paragraf");
        for (int i = 0; par != null && i < par.length(); i++) body.append("<p>").append(esc(par.optString(i))).append("</p>\n");
        return new Page(200, html(info.optString("judul", "Informasi"), body.toString()));
    }
}
