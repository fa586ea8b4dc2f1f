#!/usr/bin/env python3
"""Stand-in for the app's servers (203.0.113.10:8081/:8083, 203.0.113.27, the *.example hosts and
m.weather.com.cn), which are never called. Python 3 standard library only.

Start:  python3 stubs/server/server.py --port 0     (0 = any free port; the port is the first line
        printed on stdout). It serves on 127.0.0.1 until killed.
Point the app at it with the JVM setting  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>:
every HttpURLConnection (and jsoup, URL.getContent()) then sends it proxy-form requests
("GET http://203.0.113.27/ver/scenever.json HTTP/1.1"); origin-form with a Host header works too.

Every answer is computed from data.json next to this file (cities, scenic spots, listening points,
banners, app version, trips, feeds). Unknown hosts, paths and codes answer 404. Every answer has a
Content-Length; JSON is ASCII (\\uXXXX). Coordinates in data.json are BD-09; the JSON scenic feed
(svc=1002) sends WGS-84 because the app converts those from GPS to BD-09 itself.
"""
import argparse, email.parser, email.policy, io, json, math, os, re, struct, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape, quoteattr

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
PROVINCE = DATA["province"]
CITIES = DATA["cities"]
MEDIA_URL = "http://www.travel-media.example/mp3/"
DETAIL_URL = "http://203.0.113.10:8083/m/basic_detail_main.php?type=scene&amp;id="


def spots():
    for c in CITIES:
        for s in c["spots"]:
            yield c, s, c["code"] + s["code"]


SPOTS = {sc: (c, s) for c, s, sc in spots()}                     # scenic code -> (city, spot)
VOICES = {sc + u["code"]: u["seconds"] for c, s, sc in spots() for u in s["subs"]}
VOICES.update({i["code"]: i["seconds"] for c in CITIES for i in c.get("intro", [])})
TRIPS = {str(t["id"]): t for t in DATA["trips"]}
FEED_PICS = {re.sub("/+", "/", g["pic_url"] + "/" + i["pic"]) for g in DATA["sales"]["groups"] for i in g["items"]}
FEED_PICS |= {re.sub("/+", "/", DATA["promotions"]["pic_root_url"] + "/" + i[k])
              for i in DATA["promotions"]["items"] for k in ("img", "thumbnail")}


# ---- encodings --------------------------------------------------------------------------------

def js(obj):
    return "application/json", json.dumps(obj)          # ensure_ascii: each 1024-byte read decodes alone


def xml(root, body, attrs=""):
    return "text/xml; charset=utf-8", '<?xml version="1.0" encoding="utf-8"?>\n<%s%s>\n%s</%s>\n' % (
        root, attrs, body, root)


def tags(pairs):
    return "".join("<%s>%s</%s>" % (k, escape(str(v)), k) for k, v in pairs)


def which(records, root):
    """The spot zips' flat XML: one <Which> per record, fields in the order the parsers need."""
    return xml(root, "".join("<Which>%s</Which>\n" % tags(r) for r in records))[1]


def html(title, items):
    lis = "".join("<li>%s</li>\n" % i for i in items)
    return "text/html; charset=utf-8", ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title>'
                                        '</head><body><h1>%s</h1><ul>\n%s</ul></body></html>\n') % (title, title, lis)


def png(key, w, h):
    """A solid-colour PNG, the colour computed from key (also served for .jpg paths)."""
    c = zlib.crc32(key.encode())
    rgb = bytes((64 + (c & 0x7F), 64 + (c >> 8 & 0x7F), 64 + (c >> 16 & 0x7F)))

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return "image/png", (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                         + chunk(b"IDAT", zlib.compress((b"\0" + rgb * w) * h, 9)) + chunk(b"IEND", b""))


# MPEG-1 Layer III, 32 kbit/s, 32 kHz, mono: 144-byte frames of silence, 1152 samples each.
MP3_FRAME = b"\xff\xfb\x18\xc0" + bytes(140)


def mp3(seconds):
    return MP3_FRAME * round(seconds * 32000 / 1152)


def zipped(files, method=zipfile.ZIP_DEFLATED):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        for name, data in files.items():          # fixed dates: the same data gives the same bytes
            z.writestr(zipfile.ZipInfo(name, (2024, 1, 1, 0, 0, 0)), data, method)
    return buf.getvalue()


def bd_to_wgs(lat, lng):
    """Inverse of WGS-84 -> GCJ-02 -> BD-09 (what the app's CoordinateConverter does), by iteration."""
    def fwd(la, ln):
        x, y = ln - 105.0, la - 35.0
        dla = (-100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * math.sqrt(abs(x))
               + (20 * math.sin(6 * x * math.pi) + 20 * math.sin(2 * x * math.pi)) * 2 / 3
               + (20 * math.sin(y * math.pi) + 40 * math.sin(y / 3 * math.pi)) * 2 / 3
               + (160 * math.sin(y / 12 * math.pi) + 320 * math.sin(y * math.pi / 30)) * 2 / 3)
        dln = (300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * math.sqrt(abs(x))
               + (20 * math.sin(6 * x * math.pi) + 20 * math.sin(2 * x * math.pi)) * 2 / 3
               + (20 * math.sin(x * math.pi) + 40 * math.sin(x / 3 * math.pi)) * 2 / 3
               + (150 * math.sin(x / 12 * math.pi) + 300 * math.sin(x / 30 * math.pi)) * 2 / 3)
        a, ee, r = 6378245.0, 0.00669342162296594323, la / 180 * math.pi
        m = 1 - ee * math.sin(r) ** 2
        gla = la + dla * 180 / ((a * (1 - ee)) / (m * math.sqrt(m)) * math.pi)
        gln = ln + dln * 180 / (a / math.sqrt(m) * math.cos(r) * math.pi)
        xp = math.pi * 3000 / 180
        z = math.sqrt(gln * gln + gla * gla) + 0.00002 * math.sin(gla * xp)
        t = math.atan2(gla, gln) + 0.000003 * math.cos(gln * xp)
        return z * math.sin(t) + 0.006, z * math.cos(t) + 0.0065
    wla, wln = lat, lng
    for _ in range(30):
        fla, fln = fwd(wla, wln)
        wla, wln = wla - (fla - lat), wln - (fln - lng)
    return round(wla, 6), round(wln, 6)


def metres(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    h = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 12742000 * math.asin(math.sqrt(h))


def arg(q, name, default=""):
    return q.get(name, [default])[0]


# ---- start-up: scene versions and the spot zips ---------------------------------------------------

def scenever(q):
    return js({"sceneVer": DATA["spotVer"]})


def ver_dat(q):
    return "text/plain", "%d\n" % DATA["spotVer"]


def spot_files():
    """city.xml, spot_<city>.xml, spot_audio_<city><spot>.xml, spot_download_<city>.xml."""
    files = {"city.xml": which([[("Name", c["name"]), ("Code", c["code"])] for c in CITIES], "Citys")}
    for c in CITIES:
        cc = c["code"]
        files["spot_%s.xml" % cc] = which([[
            ("Code", s["code"]), ("Name", s["name"]), ("Lat", s["lat"]), ("Lng", s["lng"]), ("Type", s["type"]),
            ("Price", s["price"]), ("OpenTime", s["openTime"]), ("Addr", s["addr"]), ("Tel", s["tel"]),
            ("Radius", s["radius"]), ("Minutes", s["minutes"]), ("Grade", s["grade"]),
            ("HasAudio", "yes" if s["subs"] else "no"), ("Description", s["description"])]
            for s in c["spots"]], "Spots")
        for s in c["spots"]:
            files["spot_audio_%s%s.xml" % (cc, s["code"])] = which([[
                ("SubName", u["name"]), ("SubCode", u["code"]), ("SubLat", u["lat"]), ("SubLng", u["lng"]),
                ("SubRadius", u["radius"])] for u in s["subs"]], "SubSpots")
        files["spot_download_%s.xml" % cc] = which(
            [[("Name", s["name"]), ("Code", s["code"]), ("Howmany", len(s["subs"]))] for s in c["spots"]], "Downloads")
    return {k: v.encode() for k, v in files.items()}


def li_zip(q):
    return "application/zip", zipped(spot_files())


def spots_zip(q):
    files = spot_files()
    files.update({name: mp3(sec) for name, sec in DATA["guidePrompts"].items()})
    return "application/zip", zipped(files)


def spot_pic(q, code):
    return png("spot" + code, 160, 120) if code in SPOTS else None


def voice(q, city, code):
    """Listening point <city><spot><sub>.mp3 (or a city intro clip); the folder, if any, is its city."""
    if code not in VOICES or city not in ("", code[:6]):
        return None
    return "audio/mpeg", mp3(VOICES[code])


def intro_audio(q, city):
    c = next((c for c in CITIES if c["code"] == city), None)
    if c is None:
        return None
    return xml("audios", "".join("<audio id=%s name=%s></audio>\n" % (quoteattr(i["code"]), quoteattr(i["name"]))
                                 for i in c.get("intro", [])))


# ---- home: app version, banners, cities, scenic data ---------------------------------------------

def app_version(q):
    a = DATA["app"]
    return js({k: a[k] for k in ("appName", "appCode", "updateContent", "apkUrl", "isUpdate")})


def apk(q):
    a = DATA["app"]
    return "application/vnd.android.package-archive", zipped({
        "assets/stand-in.txt": ("Stand-in APK %s (appCode %d)\n" % (a["appName"], a["appCode"])).encode(),
        "assets/filler.bin": bytes(range(256)) * (a["apkBytes"] // 256)}, zipfile.ZIP_STORED)


def banner_json(q):
    """{"version": N, "banners": [{"img", "link"}]} (the keys JsonParserUtils reads)."""
    b = DATA["banner"]
    return js({"version": b["version"], "banners": [{"img": i["img"], "link": i["link"]} for i in b["items"]]})


def banner_img(q):
    # Not image/*: URL.getContent() would hand the app an ImageProducer where it expects an InputStream.
    return "application/octet-stream", png(q["_path"], 480, 240)[1]


def city_row(c, idx):
    return {"province_name": PROVINCE["name"], "province_code": PROVINCE["code"], "city_name": c["name"],
            "city_code": c["code"], "city_id": c["id"], "city_lati": "%.6f" % c["lat"], "city_long": "%.6f" % c["lng"],
            "cityimg": "", "city_py": c["py"], "idx": str(idx)}


def index_php(q):
    svc = arg(q, "svc")
    if svc == "1000":
        p = PROVINCE
        return js({"res": {"provinces": [{"idx": p["idx"], "province_code": p["code"], "province_id": p["id"],
                                          "province_img": "", "province_name": p["name"], "province_py": p["py"]}]}})
    if svc == "1001":
        pc = arg(q, "province_code")
        # no whole-province row: HainanCityList puts its own 海南省 (460000) first
        rows = [city_row(c, i + 1) for i, c in enumerate(CITIES)] if pc in ("", PROVINCE["code"]) else []
        return js({"res": {"cities": rows}})
    if svc == "1002":
        cid = arg(q, "city_id")
        scenics, explains = [], []
        for c, s, sc in spots():
            if cid not in (PROVINCE["code"], c["code"]):
                continue
            lat, lng = bd_to_wgs(s["lat"], s["lng"])
            scenics.append({"CityCode": c["code"], "Name": s["name"], "Lat": lat, "Lng": lng, "Radius": s["radius"],
                            "Addr": s["addr"], "Type": s["type"], "Price": s["price"], "OpenTime": s["openTime"],
                            "Tel": s["tel"], "Grade": s["grade"], "ScenicCode": sc})
            for u in s["subs"]:
                lat, lng = bd_to_wgs(u["lat"], u["lng"])
                explains.append({"ScenicCode": sc, "SubName": u["name"], "SubCode": sc + u["code"], "SubLat": lat,
                                 "SubLng": lng, "SubRadius": u["radius"],
                                 "AudioUrl": "%s%s/%s%s.mp3" % (MEDIA_URL, c["code"], sc, u["code"])})
        return js({"res": {"scenics": scenics, "explains": explains}})
    return None


# ---- trips, sales, promotions, weather, push --------------------------------------------------------

def trip_list(q):
    return xml("trips", "".join("<trip id=\"%s\" vender_id=%s name=%s></trip>\n" % (
        t["id"], quoteattr(t["vender_id"]), quoteattr(t["name"])) for t in DATA["trips"]))


def trip_stops(t):
    return [(SPOTS[i["spot"]][1], i) for d in t["days"] for i in d["items"]]


def trip_spots(q, tid):
    """KML: the Document's <name>, then Placemarks whose <name> is the spot name (= the plan's spot_id),
    coordinates "lng,lat"."""
    t = TRIPS.get(tid)
    return t and xml("kml", "<Document><name>%s</name>\n%s</Document>\n" % (escape(t["name"]), "".join(
        "<Placemark><name>%s</name><Point><coordinates>%s,%s</coordinates></Point></Placemark>\n" % (
            escape(s["name"]), s["lng"], s["lat"]) for s, i in trip_stops(t))))


def trip_routes(q, tid):
    t = TRIPS.get(tid)
    return t and xml("kml", "<Document><Placemark><name>%s</name><LineString><coordinates>%s</coordinates>"
                            "</LineString></Placemark></Document>\n" % (
        escape(t["name"]), " ".join("%s,%s" % (s["lng"], s["lat"]) for s, i in trip_stops(t))))


def trip_plan(q, tid):
    t = TRIPS.get(tid)
    if t is None:
        return None
    days = "".join("<trip_plan date=%s>\n%s</trip_plan>\n" % (quoteattr(d["date"]), "".join(
        "<item>%s</item>\n" % tags([("name", SPOTS[i["spot"]][1]["name"]), ("start_time", i["start_time"]),
                                    ("spot_id", SPOTS[i["spot"]][1]["name"]), ("content", i["content"])])
        for i in d["items"])) for d in t["days"])
    upd = ' update="true"' if t.get("update") else ""
    return xml("plans", days, " name=%s id=\"%s\"%s" % (quoteattr(t["name"]), t["id"], upd))


def sales(q):
    s = DATA["sales"]
    return xml("sales", "".join("<%s detail_url=%s pic_url=%s>\n%s</%s>\n" % (
        g["kind"], quoteattr(g["detail_url"]), quoteattr(g["pic_url"]),
        "".join("<item>%s</item>\n" % tags(i.items()) for i in g["items"]), g["kind"]) for g in s["groups"]),
        " subject=%s" % quoteattr(s["subject"]))


def promotions(q):
    p = DATA["promotions"]
    return xml("promotions", "".join("<promotion product_id=%s>%s</promotion>\n" % (
        quoteattr(i["product_id"]), tags((k, v) for k, v in i.items() if k != "product_id")) for i in p["items"]),
        " href=%s pic_root_url=%s" % (quoteattr(p["href"]), quoteattr(p["pic_root_url"])))


def feed_pic(q, path):
    path = re.sub("/+", "/", path)
    return png(path, 120, 90) if path in FEED_PICS else None


def weather(q, code):
    c = next((c for c in CITIES + DATA["weatherCities"] if c["weather"]["code"] == code), None)
    if c is None:
        return None
    w = c["weather"]
    info = {"city": c["name"].rstrip("市"), "city_en": w["en"], "temp1": w["temp1"], "weather1": w["weather1"],
            "date_y": w["date"]}
    return "text/html", json.dumps({"weatherinfo": info})


def push(q):
    return js({"push": DATA["push"]})


FEEDBACKS = []                                        # the feedback forms received, oldest first


def feedback(q):
    """POST multipart/form-data: 200 and kept when question1..3 and suggestion are all there, else
    400. GET lists the kept forms (JSON)."""
    if q["_method"] != "POST":
        return "application/json", json.dumps(FEEDBACKS)
    form = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        ("Content-Type: %s\r\n\r\n" % q["_ctype"]).encode() + q["_body"])
    parts = {p.get_param("name", header="content-disposition"): p.get_payload(decode=True).decode("utf-8", "replace")
             for p in form.iter_parts()}
    names = ("question1", "question2", "question3", "suggestion")
    if not set(names) <= parts.keys():
        return 400, "text/plain", "missing parts\n"
    FEEDBACKS.append({n: parts[n] for n in names})
    return "text/plain", "ok\n"


# ---- web pages (WebView; Robolectric loads none of them) ---------------------------------------------

def page_spots(q):
    """All spots; nearest first when lati/long are given (scene_list.php)."""
    rows = list(spots())
    try:
        la, lo = float(arg(q, "lati")), float(arg(q, "long"))
        rows.sort(key=lambda r: metres(la, lo, r[1]["lat"], r[1]["lng"]))
    except ValueError:
        pass
    return html("景点列表", ['<a href="%s%s">%s</a> %s %s' % (DETAIL_URL, sc, escape(s["name"]), escape(c["name"]),
                                                          escape(s["price"])) for c, s, sc in rows])


def page_spot(q):
    cs = SPOTS.get(arg(q, "id"))
    if cs is None:
        return None
    c, s = cs
    return html(escape(s["name"]), [escape("%s: %s" % kv) for kv in (
        ("城市", c["name"]), ("类型", s["type"]), ("门票", s["price"]), ("开放时间", s["openTime"]),
        ("地址", s["addr"]), ("电话", s["tel"]), ("等级", s["grade"]), ("简介", s["description"]))])


def page_trips(q):
    return html("线路推荐", ["<a href=\"javascript:void(0)\" data-id=\"%s\">%s</a>" % (t["id"], escape(t["name"]))
                         for t in DATA["trips"]])


def page_culture(q):
    clips = [i for c in CITIES for i in c.get("intro", [])] if arg(q, "class") == "mp3" else []
    return html("民族文化", ['<a href="%s%s/%s.mp3">%s</a>' % (MEDIA_URL, i["code"][:6], i["code"],
                                                            escape(i["name"])) for i in clips])


def page_products(q):
    items = [i for g in DATA["sales"]["groups"] for i in g["items"]] + DATA["promotions"]["items"]
    return html("旅游精品", [escape(i["title"]) for i in items])


def page_special(q):
    return html(escape(DATA["sales"]["subject"]), [escape(i["title"]) for g in DATA["sales"]["groups"] for i in g["items"]])


def page_promotion(q):
    return html("促销", [escape(i["title"]) for i in DATA["promotions"]["items"]])


def page_sale(q):
    items = {i["id"]: i for g in DATA["sales"]["groups"] for i in g["items"]}
    items.update({i["product_id"]: i for i in DATA["promotions"]["items"]})
    i = items.get(arg(q, "id"))
    return i and html(escape(i["title"]), [escape(i.get("brief", i["title"]))])


# ---- routing ---------------------------------------------------------------------------------------

A27, B8081, B8083 = [("203.0.113.27", 80)], [("203.0.113.10", 8081)], [("203.0.113.10", 8083)]
VERSION_HOSTS = [(h, 8081) for h in ("updates.example", "apphost.example", "travel-guide.example",
                                     "travel-updates.example", "banner-config.example")]


def on(host, port=80):
    return [(host, port)]


ROUTES = [  # (hosts ("www." dropped), path pattern, handler(query, *groups))
    (A27, r"/ver/scenever\.json", scenever),
    (A27, r"/ver/li\.zip", li_zip),
    (A27, r"/upload/spot_pic/(\d+)\.jpg", spot_pic),
    (A27, r"/style/scene/mp3/(\d{6})/(\w+)\.mp3", voice),
    (B8081, r"/index\.php", index_php),
    (B8083, r"/m/spots/ver\.dat", ver_dat),
    (B8083, r"/m/spots/spots\.zip", spots_zip),
    (B8083, r"/m/spots/spot_pic/(\d+)\.jpg", spot_pic),
    (B8083, r"/m/trip/trip_list\.xml", trip_list),
    (B8083, r"/m/trip/(\d+)_spots\.xml", trip_spots),
    (B8083, r"/m/trip/(\d+)_routes\.xml", trip_routes),
    (B8083, r"/m/trip/(\d+)\.xml", trip_plan),
    (B8083, r"/tripnow/m/sale_list_hainan\.php", sales),
    (B8083, r"/tripnow/m/promotion\.xml", promotions),
    (B8083, r"/tripnow/m/+(pic/.+\.jpg)", feed_pic),
    (B8083, r"/tripnow/m/+\w+_detail\.php/?", page_sale),
    (B8083, r"/m/\w+_detail\.php", page_sale),
    (B8083, r"/tripnow/m/promotion_list\.php", page_products),
    (B8083, r"/tripnow/m/special_list\.php", page_special),
    (B8083, r"/tripnow/m/promotion\.php", page_promotion),
    (B8083, r"/m/feedback\.php", feedback),
    (B8083, r"/m/scene_list\.php", page_spots),
    (B8083, r"/m/basic_detail_main\.php", page_spot),
    (B8083, r"/m/(?:main|product_list_hainan)\.php", page_trips),
    (VERSION_HOSTS, r"/version/version-zh\.json", app_version),
    (VERSION_HOSTS, r"/version/guider_banner_url\.json", banner_json),
    (on("audio.example"), r"/voice/(\d{6})/(\w+)\.mp3", voice),
    (on("travel-media.example"), r"/mp3/(\d{6})/(\w+)\.mp3", voice),
    (on("travel-media.example"), r"/mp3/(\d{6})/intro_audio\.xml", intro_audio),
    (on("storage.example"), r"/spotaudio()(\w+)\.mp3", voice),
    (on("m.weather.com.cn"), r"/data/(\d+)\.html", weather),
    (on("push.example", 8083), r"/msg/push\.php", push),
    (on("travel-list.example") + on("travel-portal.example") + on("culture-portal.example")
     + on("village-data.example"), r"/list\.php|/index\.php/hnyy/scene/?", page_spots),
    (on("data.travel-portal.example") + on("village-data.example"), r"/(?:data|t)/", page_spots),
    (on("scenic-guide.example") + on("culture-portal.example"), r"/index\.php/web/scene/show/?", page_spot),
    (on("culture-portal.example"), r"/index\.php/hnyy/culture/?", page_culture),
    (on("culture-portal.example"), r"/index\.php/hnyy/product/?", page_products),
]


def exact(url, handler):
    u = urlsplit(url)
    return [(u.hostname.removeprefix("www."), u.port or 80)], re.escape(u.path), handler


ROUTES += [exact(DATA["app"]["apkUrl"], apk)] + [exact(b["img"], banner_img) for b in DATA["banner"]["items"]]


def dispatch(host, port, path, q):
    for hosts, pattern, handler in ROUTES:
        m = (host, port) in hosts and re.fullmatch(pattern, path)
        if m:
            return handler(dict(q, _path=path), *m.groups())
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_any(self, head=False):
        url = urlsplit(self.path)
        if url.scheme:                                    # proxy form: absolute URL
            host, port = url.hostname or "", url.port or 80
        else:                                             # origin form: Host header
            hp = urlsplit("//" + self.headers.get("Host", ""))
            host, port = hp.hostname or "", hp.port or 80
        body = self.read_body()
        q = dict(parse_qs(url.query), _method=self.command, _body=body, _ctype=self.headers.get("Content-Type", ""))
        if body and "urlencoded" in q["_ctype"]:
            q.update(parse_qs(body.decode("latin-1")))
        answer = dispatch(host.lower().removeprefix("www."), port, url.path or "/", q)
        if answer is None:
            self.reply(404, "text/plain", b"not found\n", head)
        else:
            status, ctype, data = answer if len(answer) == 3 else (200,) + answer
            self.reply(status, ctype, data.encode() if isinstance(data, str) else data, head)

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n > 0 else b""

    def reply(self, status, ctype, data, head):
        extra = {}
        m = status == 200 and re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", "").strip())
        if m and (m[1] or m[2]):                          # one byte range (resumed downloads)
            n = len(data)
            start, end = (int(m[1]), min(int(m[2] or n - 1), n - 1)) if m[1] else (max(0, n - int(m[2])), n - 1)
            if start >= n or start > end:
                status, data, extra = 416, b"", {"Content-Range": "bytes */%d" % n}
            else:
                status, data, extra = 206, data[start:end + 1], {"Content-Range": "bytes %d-%d/%d" % (start, end, n)}
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Accept-Ranges", "bytes")
        for k, v in extra.items():
            self.send_header(k, v)
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def handle(self):
        try:
            super().handle()
        except (BrokenPipeError, ConnectionResetError):   # the app may close early (it reads Content-Length only)
            pass

    def log_request(self, code="-", size="-"):       # only misses and errors go to stderr
        if isinstance(code, int) and code >= 400:
            super().log_request(code, size)

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def do_HEAD(self):
        self.handle_any(head=True)


def main():
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--port", type=int, default=0, help="port on 127.0.0.1 (0 = any free port)")
    server = ThreadingHTTPServer(("127.0.0.1", ap.parse_args().port), Handler)
    server.daemon_threads = True
    print(server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
