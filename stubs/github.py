# A stand-in for GitHub's sign-in (OAuth device flow) and REST API, for local runs.
# python3 stubs/github.py PORT USER REPO...: serves USER's repositories REPO... on 127.0.0.1:PORT.
import json, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

PORT, USER, REPOS = int(sys.argv[1]), sys.argv[2], sys.argv[3:]
polls, tokens = {}, set()  # polls of each device code so far; tokens issued


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, status=200, link=""):
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Link", link)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())

    def do_POST(self):
        code = dict(parse_qsl(self.rfile.read(int(self.headers["Content-Length"])).decode())).get("device_code")
        if self.path == "/login/device/code":
            polls[code := secrets.token_hex(20)] = 0
            self.answer({"device_code": code, "user_code": secrets.token_hex(4).upper(), "expires_in": 900,
                         "interval": 1, "verification_uri": f"http://127.0.0.1:{PORT}/login/device"})
        elif code not in polls:
            self.answer({"error": "incorrect_device_code"})
        elif not polls[code]:  # the first poll stands in for the user's approval
            polls[code] = 1
            self.answer({"error": "authorization_pending"})
        else:
            tokens.add(token := secrets.token_hex(20))
            self.answer({"access_token": token})

    def do_GET(self):
        url = urlsplit(self.path)
        query = dict(parse_qsl(url.query))
        page, size = int(query.get("page", 1)), int(query.get("per_page", 30))
        if self.headers.get("Authorization") not in {f"Bearer {token}" for token in tokens}:
            return self.answer({"message": "Bad credentials"}, 401)
        self.answer([{"name": name, "full_name": f"{USER}/{name}"} for name in REPOS[(page - 1) * size:page * size]],
                    link=f'<{url.path}?page={page + 1}&per_page={size}>; rel="next"' if page * size < len(REPOS) else "")


ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
