#!/usr/bin/env python3
"""Stand-ins for the outside servers the program calls (standard library only).

One process serves every host by its Host header, over HTTP and HTTPS (certificate given by
start.sh), with its data in data.json:
  appconfig.example, brand.example  app config (ServerGroups), update feed + installer, speed test
  *.brand.example                   Xtream servers: player_api.php, xmltv.php, /live /movie /series
                                    streams (live: HLS and TS from media/sample.ts; movies and
                                    episodes: media/movie.mp4), /images, and the
                                    account progress API (/progress)
  media.example                     speed-test download (SpeedTest.kt)
  api.themoviedb.org, image.tmdb.org  TMDB trending and its images
  wttr.in                           current weather line
Usage: stubs.py CERT.pem KEY.pem [STATE_DIR]   (or: stubs.py --hosts, which prints the host names)
"""
import base64, hashlib, json, math, os, re, ssl, struct, sys, threading, time, zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape, quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
MEDIA = open(os.path.join(HERE, DATA["media"]["file"]), "rb").read()
SECONDS = DATA["media"]["seconds"]
VOD = open(os.path.join(HERE, DATA["media"]["vod_file"]), "rb").read()  # movies and episodes (MP4, 2 min)
STARTED = time.time()
INSTALLER = ("Stand-in installer of version %s (served by stubs.py)\n" % DATA["update"]["version"]).encode()
STATE = sys.argv[3] if len(sys.argv) > 3 else "/tmp/tvlatino-stubs"
LOCK = threading.Lock()
ACTIVE = {}  # username -> open stream responses


def load_progress():
    try:
        return json.load(open(os.path.join(STATE, "progress.json"), encoding="utf-8"))
    except (OSError, ValueError):
        return {}


PROGRESS = load_progress()  # username -> {"kind:id": entry}


def fmt(ts):
    return datetime.fromtimestamp(ts, timezone.utc).strftime("%Y-%m-%d %H:%M:%S")


def b64(text):
    return base64.b64encode(text.encode()).decode()


def png(width, height, seed):
    """A solid placeholder picture: a colour from the seed with a darker band at the bottom."""
    h = hashlib.sha1(seed.encode()).digest()
    top, low = bytes(48 + b % 160 for b in h[:3]), bytes((48 + b % 160) // 3 for b in h[:3])
    rows = b"".join(b"\0" + (low if y > height * 2 // 3 else top) * width for y in range(height))
    chunk = lambda kind, body: struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def account(q):
    user, pw = q.get("username", ""), q.get("password", "")
    return next((a for a in DATA["accounts"] if a["username"] == user and a["password"] == pw), None)


def user_info(a):
    return {"username": a["username"], "password": a["password"], "message": "", "auth": 1, "status": a["status"],
            "exp_date": str(int(STARTED + a["days_left"] * 86400)), "is_trial": str(a["is_trial"]),
            "active_cons": str(ACTIVE.get(a["username"], 0)), "created_at": str(int(STARTED - 400 * 86400)),
            "max_connections": str(a["max_connections"]), "allowed_output_formats": ["m3u8", "ts"]}


def schedule(channel, start, end):
    """The channel's programmes overlapping [start, end): fixed-length slots from the epoch."""
    slot, names, index = channel["slot"] * 60, DATA["programmes"], DATA["channels"].index(channel)
    k = int(start // slot)
    while k * slot < end:
        title = names[(k + index) % len(names)]
        yield {"id": str(k), "title": title, "desc": "%s en %s." % (title, channel["name"]), "start": k * slot,
               "stop": (k + 1) * slot}
        k += 1


def epg_rows(channel, rows):
    now = time.time()
    return [{"id": p["id"], "epg_id": p["id"], "title": b64(p["title"]), "lang": "es", "start": fmt(p["start"]),
             "end": fmt(p["stop"]), "description": b64(p["desc"]), "channel_id": channel["epg"],
             "start_timestamp": str(p["start"]), "stop_timestamp": str(p["stop"]),
             "now_playing": int(p["start"] <= now < p["stop"]), "has_archive": 0} for p in rows]


def series_episodes(s):
    return {str(n): [{"id": str(s["id"] * 100 + n * 10 + e), "episode_num": e, "season": n,
                      "title": "%s — S%02dE%02d — Capítulo %d" % (s["name"], n, e, e), "container_extension": "mp4",
                      "info": {"duration_secs": SECONDS, "plot": "Capítulo %d de la temporada %d." % (e, n)}}
                     for e in range(1, s["episodes"] + 1)] for n in range(1, s["seasons"] + 1)}


class Handler(BaseHTTPRequestHandler):
    server_version = "stubs/1"

    def end_headers(self):
        # Every reply ends its connection, and says so, so that clients never reuse a closed one.
        self.send_header("Connection", "close")
        super().end_headers()

    def log_message(self, form, *args):
        sys.stderr.write("%s %s\n" % (self.headers.get("Host", "-"), form % args))

    def reply(self, code, body, kind="application/json; charset=utf-8", extra=()):
        if not isinstance(body, (bytes, bytearray)):
            body = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        for key, value in extra:
            self.send_header(key, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_GET(self):
        self.route()

    do_HEAD = do_PUT = do_DELETE = do_GET

    def route(self):
        url = urlsplit(self.path)
        self.q = {k: v[0] for k, v in parse_qs(url.query).items()}
        self.host, _, port = self.headers.get("Host", "").lower().partition(":")
        self.port = port or ("443" if isinstance(self.connection, ssl.SSLSocket) else "80")
        path = re.sub("/+", "/", url.path)
        try:
            if self.host == "wttr.in":
                return self.weather()
            if self.host == "api.themoviedb.org":
                return self.tmdb(path)
            if self.host == "image.tmdb.org":
                size = re.match(r"/t/p/(?:w(\d+)|original)/(backdrop|poster)/", path)
                if size:
                    w = min(int(size.group(1) or 1280), 1280)
                    return self.reply(200, png(w, w * 9 // 16 if size.group(2) == "backdrop" else w * 3 // 2, path), "image/png")
            elif path == "/api/speed-test" and self.host in ("media.example", "brand.example"):
                return self.speed_test()
            elif self.host in ("appconfig.example", "brand.example"):
                return self.brand(path)
            elif self.host.endswith(".brand.example"):
                return self.xtream(path)
            self.reply(404, {"error": "not found"})
        except (BrokenPipeError, ConnectionResetError, ssl.SSLError):
            pass

    # --- app config, update feed -------------------------------------------------------------
    def brand(self, path):
        if path == "/api/app-config":
            return self.reply(200, DATA["app_config"])
        if path == "/downloads/windows-latest.json":
            u = DATA["update"]
            return self.reply(200, {"version": u["version"], "url": u["file"], "sha256": hashlib.sha256(INSTALLER).hexdigest()})
        if path == "/downloads/" + DATA["update"]["file"]:
            return self.reply(200, INSTALLER, "application/octet-stream")
        self.reply(404, {"error": "not found"})

    def speed_test(self):
        total, block = DATA["speed_test_bytes"], os.urandom(65536)
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(total))
        self.end_headers()
        while total > 0:
            self.wfile.write(block[:min(total, len(block))])
            total -= len(block)

    # --- TMDB, weather -----------------------------------------------------------------------
    def tmdb(self, path):
        m = re.fullmatch(r"/3/trending/(all|movie|tv|person)/(day|week)", path)
        if not self.q.get("api_key"):
            return self.reply(401, {"status_code": 7, "status_message": "Invalid API key: You must be granted a valid key."})
        if not m:
            return self.reply(404, {"status_code": 34, "status_message": "The resource you requested could not be found."})
        lang = "es" if self.q.get("language", "en").startswith("es") else "en"
        results = []
        for t in DATA["tmdb"]:
            if m.group(1) in ("all", t["media"]):
                item = {"id": t["id"], "media_type": t["media"], "overview": t[lang + "_overview"],
                        "backdrop_path": "/backdrop/%d.png" % t["id"], "poster_path": "/poster/%d.png" % t["id"]}
                item["title" if t["media"] == "movie" else "name"] = t[lang]
                results.append(item)
        self.reply(200, {"page": 1, "results": results, "total_pages": 1, "total_results": len(results)})

    def weather(self):
        w, hour = DATA["weather"], datetime.now().hour
        lang = self.q.get("lang", "en") if self.q.get("lang") in ("es", "en") else "en"
        temp = "%+d°C" % round(w["base_celsius"] + 5 * math.sin((hour - 9) / 24 * 2 * math.pi))
        sky = w[lang][hour // 6 % len(w[lang])]
        form = self.q.get("format", "%l: %C %t")
        self.reply(200, form.replace("%t", temp).replace("%C", sky).replace("%l", w["location"]) + "\n", "text/plain; charset=utf-8")

    # --- Xtream ------------------------------------------------------------------------------
    def xtream(self, path):
        q, a = self.q, account(self.q)
        if path == "/player_api.php":
            return self.player_api(a)
        if path == "/xmltv.php":
            return self.xmltv() if a and a["status"] == "Active" else self.reply(401, "")
        m = re.fullmatch(r"/images/(live|movie|series)/(\d+)\.png", path)
        if m:
            return self.reply(200, png(200, 200, path) if m.group(1) == "live" else png(300, 450, path), "image/png")
        m = re.fullmatch(r"/progress(?:/(\w+)/(\d+))?", path)
        if m:
            return self.progress(a, m.group(1), m.group(2))
        m = re.fullmatch(r"/(live|movie|series)/([^/]+)/([^/]+)/(\d+)(?:\.(\w+)|/(\d+)\.ts)", path)
        if m:
            a = account({"username": m.group(2), "password": m.group(3)})
            return self.stream(a, m.group(1), int(m.group(4)), m.group(5), m.group(6))
        self.reply(404, {"error": "not found"})

    def icon(self, kind, ident):
        port = "" if self.port in ("80", "443") else ":" + self.port
        return "http://%s%s/images/%s/%d.png" % (self.host, port, kind, ident)

    def player_api(self, a):
        if not a:
            return self.reply(200, {"user_info": {"auth": 0}})
        action, cat = self.q.get("action"), self.q.get("category_id")
        if not action:
            return self.reply(200, {"user_info": user_info(a), "server_info": {
                "url": self.host, "port": self.port if self.port != "443" else "80", "https_port": "443",
                "server_protocol": "http", "rtmp_port": "", "timezone": "UTC",
                "timestamp_now": int(time.time()), "time_now": fmt(time.time())}})
        if a["status"] != "Active":
            return self.reply(403, {"user_info": {"auth": 0}})
        pick = lambda items: [i for i in items if not cat or i["category"] == cat]
        cats = lambda key: [{"category_id": c["id"], "category_name": c["name"], "parent_id": 0} for c in DATA[key]]
        if action in ("get_live_categories", "get_vod_categories", "get_series_categories"):
            return self.reply(200, cats(action[4:]))
        if action == "get_live_streams":
            return self.reply(200, [{"num": n + 1, "name": c["name"], "stream_type": "live", "stream_id": c["id"],
                                     "stream_icon": self.icon("live", c["id"]), "epg_channel_id": c["epg"],
                                     "added": str(int(STARTED - 90 * 86400)), "category_id": c["category"], "tv_archive": 0}
                                    for n, c in enumerate(pick(DATA["channels"]))])
        if action == "get_vod_streams":
            return self.reply(200, [{"num": n + 1, "name": v["name"], "stream_type": "movie", "stream_id": v["id"],
                                     "stream_icon": self.icon("movie", v["id"]), "rating": v["rating"],
                                     "rating_5based": round(float(v["rating"]) / 2, 1), "plot": v["plot"],
                                     "added": str(int(STARTED - v["days_ago"] * 86400)), "category_id": v["category"],
                                     "container_extension": "mp4"} for n, v in enumerate(pick(DATA["movies"]))])
        if action == "get_series":
            return self.reply(200, [self.series_item(n, s) for n, s in enumerate(pick(DATA["series"]))])
        if action == "get_series_info":
            s = next((s for s in DATA["series"] if str(s["id"]) == self.q.get("series_id")), None)
            if not s:
                return self.reply(200, {"seasons": [], "info": {}, "episodes": []})
            return self.reply(200, {"seasons": [{"season_number": n, "name": "Temporada %d" % n, "episode_count": s["episodes"],
                                                 "cover": self.icon("series", s["id"])} for n in range(1, s["seasons"] + 1)],
                                    "info": self.series_item(0, s), "episodes": series_episodes(s)})
        if action in ("get_short_epg", "get_simple_data_table"):
            c = next((c for c in DATA["channels"] if str(c["id"]) == self.q.get("stream_id")), None)
            if not c:
                return self.reply(200, {"epg_listings": []})
            now, short = time.time(), action == "get_short_epg"
            rows = list(schedule(c, now if short else now - 12 * 3600, now + (12 if short else 24) * 3600))
            limit = int(self.q.get("limit") or (4 if short else 200))
            return self.reply(200, {"epg_listings": epg_rows(c, rows[:limit])})
        self.reply(200, [])

    def series_item(self, n, s):
        return {"num": n + 1, "name": s["name"], "series_id": s["id"], "cover": self.icon("series", s["id"]),
                "plot": s["plot"], "releaseDate": s["release"], "rating": s["rating"],
                "rating_5based": round(float(s["rating"]) / 2, 1), "category_id": s["category"],
                "last_modified": str(int(STARTED - s["days_ago"] * 86400)), "backdrop_path": []}

    def xmltv(self):
        now, out = time.time(), ['<?xml version="1.0" encoding="UTF-8"?>', '<tv generator-info-name="stubs">']
        for c in DATA["channels"]:
            out.append('<channel id=%s><display-name>%s</display-name></channel>' % (quoteattr(c["epg"]), escape(c["name"])))
        stamp = lambda ts: datetime.fromtimestamp(ts, timezone.utc).strftime("%Y%m%d%H%M%S +0000")
        for c in DATA["channels"]:
            for p in schedule(c, now - 24 * 3600, now + 48 * 3600):
                out.append('<programme start="%s" stop="%s" channel=%s><title lang="es">%s</title><desc lang="es">%s</desc></programme>'
                           % (stamp(p["start"]), stamp(p["stop"]), quoteattr(c["epg"]), escape(p["title"]), escape(p["desc"])))
        self.reply(200, "\n".join(out + ["</tv>"]), "application/xml; charset=utf-8")

    def progress(self, a, kind, ident):
        if not a or a["status"] != "Active":
            return self.reply(401, {"error": "unauthorized"})
        with LOCK:
            mine = PROGRESS.setdefault(a["username"], {})
            if self.command == "GET" and not kind:
                return self.reply(200, sorted(mine.values(), key=lambda e: -e["updatedAt"]))
            if self.command == "PUT" and kind:
                body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
                mine["%s:%s" % (kind, ident)] = {"kind": kind, "streamId": int(ident), "currentTime": float(body["currentTime"]),
                                                 "duration": float(body["duration"]), "title": body.get("title"),
                                                 "subtitle": body.get("subtitle"), "updatedAt": int(time.time() * 1000)}
            elif self.command == "DELETE" and kind:
                mine.pop("%s:%s" % (kind, ident), None)
            else:
                return self.reply(405, {"error": "method not allowed"})
            os.makedirs(STATE, exist_ok=True)
            json.dump(PROGRESS, open(os.path.join(STATE, "progress.json"), "w", encoding="utf-8"))
        self.reply(200, {"ok": True})

    # --- streams -----------------------------------------------------------------------------
    def stream(self, a, kind, ident, ext, segment):
        known = {"live": [c["id"] for c in DATA["channels"]], "movie": [v["id"] for v in DATA["movies"]],
                 "series": [int(e["id"]) for s in DATA["series"] for season in series_episodes(s).values() for e in season]}
        if not a or a["status"] != "Active":
            return self.reply(403, "", "text/plain")
        if ident not in known[kind]:
            return self.reply(404, "", "text/plain")
        if kind == "live" and ext == "m3u8":
            seq = int(time.time() // SECONDS)
            lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:%d" % math.ceil(SECONDS),
                     "#EXT-X-MEDIA-SEQUENCE:%d" % seq, "#EXT-X-DISCONTINUITY-SEQUENCE:%d" % seq]
            for n in range(seq, seq + 3):
                lines += (["#EXT-X-DISCONTINUITY"] if n > seq else []) + ["#EXTINF:%.3f," % SECONDS, "%d/%d.ts" % (ident, n)]
            return self.reply(200, "\n".join(lines) + "\n", "application/vnd.apple.mpegurl")
        with LOCK:
            ACTIVE[a["username"]] = ACTIVE.get(a["username"], 0) + 1
        try:
            if kind == "live" and segment is None:
                self.live_ts()
            else:
                self.ranged(*((MEDIA, "video/mp2t") if kind == "live" else (VOD, "video/mp4")))
        finally:
            with LOCK:
                ACTIVE[a["username"]] -= 1

    def live_ts(self):
        """An endless live stream: the sample looped at its own pace until the client leaves."""
        self.send_response(200)
        self.send_header("Content-Type", "video/mp2t")
        self.end_headers()
        rate, sent, begun = len(MEDIA) / SECONDS, 0, time.time()
        while True:
            for i in range(0, len(MEDIA), 188 * 100):
                self.wfile.write(MEDIA[i:i + 188 * 100])
                sent += 188 * 100
                time.sleep(max(0.0, sent / rate - (time.time() - begun) - 1.0))

    def ranged(self, media, kind):
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", ""))
        if not m or not (m.group(1) or m.group(2)):
            return self.reply(200, media, kind, [("Accept-Ranges", "bytes")])
        size = len(media)
        first, last = (int(m.group(1)), int(m.group(2) or size - 1)) if m.group(1) else (size - int(m.group(2)), size - 1)
        if first >= size:
            return self.reply(416, b"", kind, [("Content-Range", "bytes */%d" % size)])
        last = min(last, size - 1)
        self.reply(206, media[first:last + 1], kind,
                   [("Accept-Ranges", "bytes"), ("Content-Range", "bytes %d-%d/%d" % (first, last, size))])


def serve(port, context=None):
    server = ThreadingHTTPServer((DATA["bind"], port), Handler)
    server.daemon_threads = True
    if context:
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()


if __name__ == "__main__":
    if sys.argv[1:2] == ["--hosts"]:
        print(" ".join(DATA["hosts"]))
        sys.exit(0)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(sys.argv[1], sys.argv[2])
    for p in DATA["http_ports"]:
        serve(p)
    for p in DATA["https_ports"]:
        serve(p, tls)
    print("stand-ins up on %s, http %s, https %s" % (DATA["bind"], DATA["http_ports"], DATA["https_ports"]), flush=True)
    threading.Event().wait()
