#!/usr/bin/env python3
"""Plain stand-in for the three devices the LED controller talks to: the LED matrix machine
(port 5000), the Sonos HTTP API (port 5005) and the Hue bridge (port 8000, any /api/<user>/).
Each answers from a JSON state file, read anew on every request, so editing it while the program
runs switches a light or changes the track. What the matrix machine receives is printed, one line
per request: that is the display.

Usage: stubs/devices.py [state file, default stubs/devices.json]
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STATE = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "devices.json")


def matrix(state, path):
    return {"roomstats": state["roomstats"], "greeting": {"content": state["greeting"]}}.get(path)


def sonos(state, path):
    if path == "state" and state.get("currentTrack"):
        return {"currentTrack": state["currentTrack"]}


def hue(state, path):
    parts = path.split("/")[2:]
    if parts == ["lights"]:
        return {light: {"state": {"on": on}} for light, on in state["lights"].items()}
    if len(parts) == 2 and parts[0] == "sensors" and parts[1] in state["sensors"]:
        return {"state": {"temperature": state["sensors"][parts[1]]}}


class Device(BaseHTTPRequestHandler):

    def answer(self, code, body=b""):
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        with open(STATE) as state:
            body = self.server.device(json.load(state), self.path.strip("/"))
        if body is None:
            self.answer(self.server.missing)
        else:
            self.answer(200, json.dumps(body).encode())

    def do_POST(self):
        if self.server.device is not matrix or self.path.strip("/") not in ("matrix", "display"):
            return self.answer(404)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        print(self.path, body.decode(), flush=True)
        self.answer(200)

    def log_message(self, *args):
        pass


for port, device, missing in ((5000, matrix, 404), (5005, sonos, 503), (8000, hue, 404)):
    server = ThreadingHTTPServer(("127.0.0.1", port), Device)
    server.device, server.missing = device, missing
    threading.Thread(target=server.serve_forever).start()
