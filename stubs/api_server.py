#!/usr/bin/env python3
"""Stand-in for the blog's JSON API server, which can't be had here: serves a data file's posts,
filtered by route and paged, behind HTTP Basic credentials, and a placeholder image."""
import argparse, base64, json, os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = "/wp-json/bp4a-api/v2/"
PER_PAGE = 3
# route -> the post field its ID is matched against (a list field holds several IDs)
ROUTES = {"category": "category_id", "author": "author_id", "post_tag": "tags", "taxonomy": "taxonomies"}


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, kind="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def item(self, post):
        image = "http://%s/image/%d.png" % (self.headers.get("Host"), post["id"])
        keys = ("id", "name", "category", "content", "description", "timeStamp", "url", "is_protected", "post_password")
        return dict({k: post[k] for k in keys}, image=image, image_big=image, profilePic=image)

    def do_GET(self):
        path = self.path.split("?")[0]
        if path.startswith("/image/"):
            return self.send(200, open(os.path.join(HERE, "placeholder.png"), "rb").read(), "image/png")
        if not path.startswith(ROOT):
            return self.send(404, {"code": "rest_no_route", "message": "No route was found"})
        if self.headers.get("Authorization") != self.server.auth:
            return self.send(401, {"code": "rest_forbidden", "message": "Sorry, you are not allowed to do that."})
        parts = path[len(ROOT):].strip("/").split("/")
        if not all(p.isdigit() for p in parts[1:]):
            return self.send(200, {"error": "Invalid ID: " + "/".join(parts[1:])})
        posts = sorted(self.server.posts, key=lambda p: -p["id"])
        if parts[0] == "post" and len(parts) == 2:
            found = [p for p in posts if p["id"] == int(parts[1])]
            if not found:
                return self.send(404, {"code": "rest_post_invalid_id", "message": "Invalid post ID."})
            return self.send(200, self.item(found[0]))
        if parts[0] in ROUTES and len(parts) == 3:
            field, wanted = ROUTES[parts[0]], int(parts[1])
            posts = [p for p in posts if p[field] == wanted or isinstance(p[field], list) and wanted in p[field]]
        elif parts[0] != "latest" or len(parts) != 2:
            return self.send(404, {"code": "rest_no_route", "message": "No route was found"})
        page = int(parts[-1])
        feed = [self.item(p) for p in posts[(page - 1) * PER_PAGE:page * PER_PAGE]]
        total = (len(posts) + PER_PAGE - 1) // PER_PAGE
        self.send(200, {"total_pages": total, "feed": feed or None})


def main():
    parser = argparse.ArgumentParser(description=__doc__)
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--user", default="YOUR_API_USERNAME")
    parser.add_argument("--password", default="YOUR_API_PASSWORD")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.posts = json.load(open(os.path.join(HERE, "posts.json")))
    server.auth = "Basic " + base64.b64encode(("%s:%s" % (args.user, args.password)).encode()).decode()
    print("API stand-in on http://127.0.0.1:%d%s" % (server.server_address[1], ROOT), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
