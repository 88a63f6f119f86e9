#!/usr/bin/env python3
"""Stand-in for the GUM management controller: not the device, only what lets the commands run.

Answers HTTP POST to /cgi-bin/easygui.cgi on 127.0.0.1 with the JSON the controller speaks:
Auth/login, Auth/logout, DKC/lock, DKC/release, and any other service and action (its request
sent back as the response).

Usage: python3 stubs/gum_stub.py PORT USER PASSWORD   (PORT 0 takes a free port)
The first line printed is the port; then one line for each request received.
"""
import http.server
import json
import secrets
import sys

PATH = "/cgi-bin/easygui.cgi"
SUCCESS = "30762-200000"
ERROR = "30762-400000"


class Controller:
    def __init__(self, user, password):
        self.user = user
        self.password = password
        self.sessions = set()
        self.lock = None
        self.counter = 0

    def call(self, sid, service, action, request):
        """Returns (session ID to send or None, return code, response), or None for 401."""
        if (service, action) == ("Auth", "login"):
            if request.get("userId") != self.user or request.get("password") != self.password:
                return None
            sid = secrets.token_hex(16)
            self.sessions.add(sid)
            return sid, SUCCESS, {}
        if sid not in self.sessions:
            return None
        if (service, action) == ("Auth", "logout"):
            self.sessions.discard(sid)
            return None, SUCCESS, {}
        if (service, action) == ("DKC", "lock"):
            if self.lock is not None:
                return None, ERROR, {}
            self.counter += 1
            self.lock = str(self.counter)
            return None, SUCCESS, {"incNumber": self.lock}
        if (service, action) == ("DKC", "release"):
            if self.lock is None or request.get("incNumber") != self.lock:
                return None, ERROR, {}
            self.lock = None
            return None, SUCCESS, {}
        return None, SUCCESS, request


class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        sid = self.headers.get("Session-ID")
        print(f"Session-ID: {sid} {body}", flush=True)
        if self.path != PATH:
            self.send_error(404)
            return
        try:
            message = json.loads(body)
            service, action = message["service"], message["action"]
            request = message.get("request") or {}
        except (ValueError, KeyError, TypeError):
            self.answer(None, ERROR, {})
            return
        result = self.server.controller.call(sid, service, action, request)
        if result is None:
            self.send_response(401)
            self.send_header("Status", "401 Unauthorized")
            self.send_header("Content-Length", "0")
            self.end_headers()
        else:
            self.answer(*result)

    def answer(self, new_sid, code, response):
        data = (json.dumps({"returnCode": code, "response": response}) + "\n").encode("utf-8")
        self.send_response(200)
        if new_sid is not None:
            self.send_header("Session-ID", new_sid)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


def main():
    port, user, password = int(sys.argv[1]), sys.argv[2], sys.argv[3]
    server = http.server.HTTPServer(("127.0.0.1", port), Handler)
    server.controller = Controller(user, password)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
