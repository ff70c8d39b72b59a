# Stand-in for the app's own XML-RPC server (not available here): keeps what it is sent and answers from that.
"""Start: python3 stubs/server/server.py --port 8765 [--data DIR]

Answers the app's ten methods at http://localhost:PORT/xmlrpc.php. Every reply is one XML-RPC string
holding JSON text (the app parses resp.toString()). <nil/> parameters are accepted. The state lives in
memory; with --data DIR it is also kept in DIR/state.json and read back on the next start. A start
without a state file begins fresh from seed.json (the update feed and the app catalogue). No mail is
sent: what would be mailed is logged under "mails"."""
import argparse
import hashlib
import hmac
import json
import os
import secrets
import threading
import uuid
from socketserver import ThreadingMixIn
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer

HERE = os.path.dirname(os.path.abspath(__file__))
# get_updates feeds and the sync id parameter that goes with each (parameters 6 to 9).
FEEDS = ("recommendations", "video_categories", "videos", "bookmarks")
S = {}
LOCK = threading.Lock()
STATE_FILE = None
METHODS = {}


def load(data_dir):
    global STATE_FILE
    if data_dir:
        os.makedirs(data_dir, exist_ok=True)
        STATE_FILE = os.path.join(data_dir, "state.json")
        if os.path.exists(STATE_FILE):
            with open(STATE_FILE) as f:
                S.update(json.load(f))
            return
    with open(os.path.join(HERE, "seed.json")) as f:
        S.update(json.load(f))
    S.update(accounts={}, devices={}, profiles={}, events=[], insights=[], mails=[],
             counters={"account": 0, "profile": 0})


def save():
    if STATE_FILE:
        with open(STATE_FILE + ".tmp", "w") as f:
            json.dump(S, f, indent=1)
        os.replace(STATE_FILE + ".tmp", STATE_FILE)


def method(name):
    """Registers fn under the XML-RPC name; its dict reply goes out as JSON text."""
    def wrap(fn):
        def call(*params):
            with LOCK:
                reply = fn(*params)
                save()
            return json.dumps(reply)
        METHODS[name] = call
        return fn
    return wrap


def error(message):
    # The shape RegisterParentCallback and PasswordResetDialog show: result other than "ok", plus message.
    return {"result": "error", "message": message}


def num(value, default=0):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def next_id(kind):
    S["counters"][kind] += 1
    return S["counters"][kind]


def hash_password(password, salt=None):
    salt = salt or secrets.token_hex(8)
    digest = hashlib.pbkdf2_hmac("sha256", password.encode(), salt.encode(), 10000).hex()
    return salt + "$" + digest


def password_ok(stored, password):
    return bool(password) and hmac.compare_digest(stored, hash_password(password, stored.split("$")[0]))


def device_hash(device_id, guid):
    # The app's CommonInformation.setGuid: lowercase hex SHA-512 of "v"+deviceId+"v"+guid+"v".
    return hashlib.sha512(("v%sv%sv" % (device_id, guid)).encode()).hexdigest()


def device(device_id):
    return S["devices"].setdefault(device_id, {}) if device_id else {}


def link_device(device_id, email):
    device(device_id).update(email=email, guid=S["accounts"][email]["guid"])


@method("evvezo.v2.register")
def register(email=None, first=None, last=None, email2=None, phone=None, password=None,
             device_id=None, flag=None):
    email = (email or "").strip().lower()
    if "@" not in email or not password:
        return error("An e-mail address and a password are needed.")
    if email in S["accounts"]:
        return error("This e-mail address is already registered. Please log in instead.")
    S["accounts"][email] = {"id": next_id("account"), "guid": str(uuid.uuid4()),
                            "first_name": first, "last_name": (last or "").strip(),
                            "password": hash_password(password)}
    link_device(device_id, email)
    account = S["accounts"][email]
    return {"result": "ok", "id": account["id"], "guid": account["guid"]}


@method("evvezo.v2.login-register")
def login(email=None, password=None, device_id=None, flag=None):
    email = (email or "").strip().lower()
    account = S["accounts"].get(email)
    if account is None or not password_ok(account["password"], password):
        return {"isPasswordValid": False}
    link_device(device_id, email)
    reply = {"isPasswordValid": True, "id": account["id"], "guid": account["guid"]}
    # LoginSelectProfileActivity.getProfiles reads these keys; no "profiles" key means "add a child".
    keys = ("name", "date_of_birth", "gender", "max_edu_time", "max_cr_time", "max_en_time")
    children = [dict({k: p[k] for k in keys}, profile_id=p["child_uid"])
                for p in S["profiles"].values() if p["email"] == email]
    if children:
        reply["profiles"] = children
    return reply


@method("evvezo.v2.get_app_details")
def get_app_details(device_id=None, dhash=None, packages=None):
    try:
        names = json.loads(packages)
        assert isinstance(names, list)
    except (TypeError, ValueError, AssertionError):
        return error("The package list is not a JSON array.")
    device(device_id)["packages"] = names
    # Packages the server does not know are left out (PackageResponseHandler stores only what is listed).
    known = {app["package_name"]: app for app in S["apps"]}
    return {"result": "ok", "packages": [known[n] for n in names if n in known]}


@method("evvezo.forgot_password")
def forgot_password(email=None):
    email = (email or "").strip().lower()
    if email not in S["accounts"]:
        return error("No account uses this e-mail address.")
    S["mails"].append({"to": email, "kind": "password_reset"})
    return {"result": "ok"}


@method("evvezo.v3.email_me_pin")
def email_me_pin(device_id=None, dhash=None):
    dev = S["devices"].get(device_id) or {}
    if not dev.get("email") or dhash != device_hash(device_id, dev["guid"]):
        return error("This device is not linked to an account.")
    S["mails"].append({"to": dev["email"], "kind": "pin", "device": device_id})
    return {"result": "ok"}


@method("evvezo.profile_added")
def profile_added(device_id=None, dhash=None, local_id=None, name=None, blank=None, birthdate=None,
                  gender=None, max_edu=None, max_cr=None, max_en=None, avatar=None, server_id=None):
    if local_id is None or not name:
        return error("The profile needs its number and a name.")
    # A known server id (child_uid) updates that profile; -1 or an unknown one adds a new profile.
    profile = S["profiles"].get(str(num(server_id, -1)))
    if profile is None:
        uid = next_id("profile")
        profile = S["profiles"][str(uid)] = {"child_uid": uid}
    profile.update(email=device(device_id).get("email"), device=device_id, local_id=num(local_id),
                   name=name, date_of_birth=birthdate or "", gender="M" if gender == "M" else "F",
                   max_edu_time=num(max_edu), max_cr_time=num(max_cr), max_en_time=num(max_en),
                   avatar=None if avatar in (None, "NULL") else avatar)
    # UpdateHandler ("add"): profile_number is the local id echoed, child_uid the stored server id.
    return {"result": "ok", "profile_number": num(local_id), "child_uid": profile["child_uid"]}


@method("evvezo.v2.profile_deleted")
def profile_deleted(device_id=None, dhash=None, local_ids=None):
    wanted = {num(i, None) for i in str(local_ids or "").split(",")} - {None}
    gone = [uid for uid, p in S["profiles"].items()
            if device_id and p["device"] == device_id and p["local_id"] in wanted]
    for uid in gone:
        del S["profiles"][uid]
    return {"result": "ok", "deleted": [int(uid) for uid in gone]}


@method("evvezo.v2.get_updates")
def get_updates(device_id=None, dhash=None, last_update=None, version_code=None, version_name=None,
                rec_sync_id=None, vidcat_sync_id=None, video_sync_id=None, bookmark_sync_id=None):
    dev = device(device_id)
    dev.update(last_server_update=last_update, version_code=version_code, version_name=version_name)
    reply = {"result": "ok"}
    # Only items above the app's sync id; an empty list is left out, since the app would reset
    # its sync id to 0 on one.
    for kind, mark in zip(FEEDS, (rec_sync_id, vidcat_sync_id, video_sync_id, bookmark_sync_id)):
        items = [item for item in S[kind] if item["server_id"] > num(mark)]
        if items:
            reply[kind] = items
    # app_data is held per device and handed over once.
    pending = dev.setdefault("app_data", [dict(item) for item in S["app_data"]])
    if pending and device_id:
        reply["app_data"] = pending
        dev["app_data_sent"] = dev.get("app_data_sent", []) + pending
        dev["app_data"] = []
    if dev.get("guid"):
        reply["guid"] = dev["guid"]
    # UpdateHandler stores last_client_update as its lastServerUpdate, which comes back as parameter 3.
    reply["last_client_update"] = max([0] + [i["server_id"] for kind in FEEDS for i in S[kind]])
    return reply


def store_log(key, device_id, text):
    try:
        items = json.loads(text)[key]
        assert isinstance(items, list)
    except (TypeError, ValueError, KeyError, AssertionError):
        return error("Expected JSON text with an array under \"%s\"." % key)
    S[key].extend({"device": device_id, key[:-1]: item} for item in items)
    return {"result": "ok", "stored": len(items)}


@method("evvezo.v2.update_events")
def update_events(device_id=None, dhash=None, text=None):
    return store_log("events", device_id, text)


@method("evvezo.v2.update_insights")
def update_insights(device_id=None, dhash=None, text=None):
    return store_log("insights", device_id, text)


class Handler(SimpleXMLRPCRequestHandler):
    rpc_paths = ("/xmlrpc.php",)


class Server(ThreadingMixIn, SimpleXMLRPCServer):
    daemon_threads = True


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's XML-RPC server.")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", help="directory for state.json (kept between starts)")
    args = parser.parse_args()
    load(args.data)
    server = Server(("localhost", args.port), requestHandler=Handler, allow_none=True, logRequests=False)
    for name, fn in METHODS.items():
        server.register_function(fn, name)
    print("server stand-in on http://localhost:%d/xmlrpc.php" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
