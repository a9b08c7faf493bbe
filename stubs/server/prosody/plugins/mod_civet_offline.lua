-- Stand-in for the app's chat server message store: every chat message to a local user is kept
-- until that user's client deletes it, and carries a jabber:x:delay stamp that is its key. Group
-- chat messages to a local user carry the stamp too (the app reads it on every message); those a
-- room sends to a member who is not in it are kept as well.
-- The client fetches what is stored with XEP-0013 (<offline><fetch/></offline>) after login, and
-- deletes each message by its stamp (<item action='remove' node='STAMP'/>, sent by Smack 3.2.1 as
-- type get or set), whether it arrived live or fetched. Nothing is pushed at initial presence.
local st = require "util.stanza";
local jid_split = require "util.jid".split;
local jid_bare = require "util.jid".bare;
local user_exists = require "core.usermanager".user_exists;
local now = require "util.time".now;
local bare_sessions = prosody.bare_sessions;

local xmlns_offline = "http://jabber.org/protocol/offline";
local store = module:open_store("civet_messages", "archive");
local last_ms = 0;

module:add_feature(xmlns_offline);

-- XEP-0082 time with milliseconds, unique per message, e.g. 2024-05-01T10:20:30.123Z
local function new_stamp()
	local ms = math.floor(now() * 1000);
	if ms <= last_ms then ms = last_ms + 1; end
	last_ms = ms;
	return os.date("!%Y-%m-%dT%H:%M:%S", ms // 1000) .. string.format(".%03dZ", ms % 1000), ms // 1000;
end

local function keep(event)
	local stanza = event.stanza;
	local t = stanza.attr.type or "normal";
	if not stanza:get_child("body") or stanza:get_child("x", "jabber:x:delay") then return; end
	local node, host, resource = jid_split(stanza.attr.to);
	if host ~= module.host or not node or not user_exists(node, host) then return; end
	if t == "groupchat" and resource then
		-- A room sends one stanza to every occupant: this one gets a stamped copy, the time of the
		-- room's own delay (its history) or now. Not kept here: the room keeps its history.
		local delay = stanza:get_child("delay", "urn:xmpp:delay");
		event.stanza = st.clone(stanza):tag("x", { xmlns = "jabber:x:delay", from = host,
			stamp = delay and delay.attr.stamp or (new_stamp()) }):up();
		return;
	end
	if t ~= "chat" and t ~= "normal" and t ~= "groupchat" then return; end
	local stamp, when = new_stamp();
	stanza:tag("x", { xmlns = "jabber:x:delay", from = host, stamp = stamp }):up();
	store:append(node, stamp, st.clone(stanza), when, jid_bare(stanza.attr.from));
	if t == "groupchat" then
		-- a room's message to a member who is not in it (mod_civet_muc): kept as above and brought
		-- to each of the member's online resources (prosody refuses group chat to a bare address)
		local user = bare_sessions[node .. "@" .. host];
		for _, session in pairs(user and user.sessions or {}) do
			if session.presence then
				local copy = st.clone(stanza);
				copy.attr.to = session.full_jid;
				session.send(copy);
			end
		end
		return true;
	end
end
module:hook("message/bare", keep, 10);
module:hook("message/full", keep, 10);

-- Already kept above; mod_offline would store a second copy.
module:hook("message/offline/handle", function(event)
	if event.stanza:get_child("x", "jabber:x:delay") then return true; end
end, 10);

module:hook("message/offline/broadcast", function() return true; end, 10);

local function handle_offline(event)
	local origin, stanza = event.origin, event.stanza;
	local offline = stanza.tags[1];
	local user = origin.username;
	if offline:get_child("fetch") then
		for _, msg in store:find(user) or function() end do
			local copy = st.clone(msg);
			copy.attr.to = origin.full_jid;
			local stamp = copy:get_child("x", "jabber:x:delay").attr.stamp;
			copy:tag("offline", { xmlns = xmlns_offline }):tag("item", { node = stamp }):up():up();
			origin.send(copy);
		end
	end
	if offline:get_child("purge") then
		store:delete(user);
	end
	for item in offline:childtags("item") do
		if item.attr.action == "remove" then
			store:delete(user, { key = item.attr.node });
		elseif item.attr.action == "view" then
			for _, msg in store:find(user, { key = item.attr.node }) or function() end do
				local copy = st.clone(msg);
				copy.attr.to = origin.full_jid;
				copy:tag("offline", { xmlns = xmlns_offline }):tag("item", { node = item.attr.node }):up():up();
				origin.send(copy);
			end
		end
	end
	origin.send(st.reply(stanza));
	return true;
end
module:hook("iq-get/self/" .. xmlns_offline .. ":offline", handle_offline);
module:hook("iq-set/self/" .. xmlns_offline .. ":offline", handle_offline);
