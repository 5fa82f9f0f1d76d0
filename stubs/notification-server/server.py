#!/usr/bin/env python3
"""Stand-in for the social network's notification server, which is not available here.

POST action=count&user_id=N (form-encoded) answers {"error": false, "not_count": K}, K being the
number of notifications for user N in notifications.json beside this file; anything else answers
{"error": true}. Usage: python3 server.py [port], port 18089 by default (AppConfig points there).
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'notifications.json')


class Handler(BaseHTTPRequestHandler):
    def reply(self, form):
        if form.get('action') == ['count'] and form.get('user_id', [''])[0].isdigit():
            user = int(form['user_id'][0])
            with open(DATA) as f:
                notifications = json.load(f)
            return {'error': False, 'not_count': sum(1 for n in notifications if n['user_id'] == user)}
        return {'error': True}

    def do_POST(self):
        length = int(self.headers.get('Content-Length', 0))
        self.send(self.reply(parse_qs(self.rfile.read(length).decode())))

    def do_GET(self):
        self.send({'error': True})

    def send(self, reply):
        body = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18089
    HTTPServer(('localhost', port), Handler).serve_forever()
