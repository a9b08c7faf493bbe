-- Stand-in chat server config (Prosody 0.12), filled in by stubs/servers.sh:
-- @RUN_DIR@ state folder of the run, @PORT@ c2s port, @DOMAIN@ XMPP domain, @MUC_HOST@ group chat
-- service, @PLUGINS@ stubs/server/prosody/plugins, @ACCOUNTS@ stubs/server/accounts.txt.
run_as_root = true
prosody_user = "root"
data_path = "@RUN_DIR@/data"
plugin_paths = { "@PLUGINS@" }

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
c2s_interfaces = { "127.0.0.1" }
c2s_direct_tls_ports = { }

admins = { }
modules_enabled = {
  "roster"; "saslauth"; "tls"; "disco"; "private"; "vcard"; "ping"; "time"; "version";
  "legacyauth";       -- XEP-0078: the app turns SASL off and logs in with jabber:iq:auth over StartTLS
  "offline";
  "civet_offline";    -- jabber:x:delay stamps, flexible offline retrieval (XEP-0013)
  "civet_roster";     -- jabber:iq:civetroster
  "civet_muc";        -- the app's group chat IQs, on the rooms of @MUC_HOST@
  "civet_account";    -- jabber:iq:phonebind, the account name for jabber:iq:register
  "blocklist";        -- XEP-0191: the web API's black list keeps the blocked account's stanzas away
  "register";         -- XEP-0077: the web service stand-in (ApiServer) makes accounts and changes passwords
}
modules_disabled = { "s2s"; "admin_socket"; "posix" }

c2s_require_encryption = false
allow_registration = true
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
s2s_secure_auth = false
civet_muc_host = "@MUC_HOST@"
civet_accounts = "@ACCOUNTS@"

ssl = {
  certificate = "@RUN_DIR@/certs/localhost.crt";
  key = "@RUN_DIR@/certs/localhost.key";
}

log = {
  debug = "@RUN_DIR@/prosody.log";
  error = "@RUN_DIR@/prosody.err";
}

VirtualHost "@DOMAIN@"

Component "@MUC_HOST@" "muc"
  modules_enabled = { "civet_muc" }
  restrict_room_creation = false
  -- a room's kept messages: afterkick's, and the last 20 a new member gets as other messages kept for it (mod_civet_muc); a join's history holds none
  max_history_messages = 200
  muc_room_default_history_length = 200
  muc_room_default_persistent = true
  muc_room_default_members_only = true
