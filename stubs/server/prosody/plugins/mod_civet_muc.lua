-- Stand-in for the app's chat server group chat extensions. Loaded on the VirtualHost, it answers
-- the app's jabber:iq:* group IQs from the rooms of the MUC component (civet_muc_host): room
-- members are MUC affiliations, a member's room nickname is its reserved_nickname, and the app's
-- room settings live in room._data.civet (saved with the room). Loaded on the MUC component, it
-- refuses joins beyond a room's maxusers, removes a member who leaves the room (leaveRoom),
-- sends a room's message to its members who are not in the room, and a new member the room's
-- kept messages from before (a join's history holds none).
-- Every reply, error replies too, carries the <query/> so that Smack hands it to the app's provider.
-- Shapes (element text unless marked @attribute):
--  createmuc      in: room (ROOM/NICK), subject, source, maxusers, description, invite/item(@jid @nick),
--                     muc_nickname                       out: muc_nickname (the sender's nick in the room)
--  chgangemucowner in: roomJid, ownerjid (owner only)   out: roomJid, ownerjid
--  getmaxusers    in: roomJid, userJid                   out: roomJid, userJid, maxusers (if set)
--  setmaxusers    in: roomJid, userJid, maxusers (owner/admin)   out: the same
--  mymucnick      in: roomJid, nickname (set: change it) out: roomJid, nickname
--  joinedrooms    out: item(@jid @name @nickname @affiliation) for each room the user belongs to
--  getmucinfo     in: roomId, useJid, roomAnnouncement, needAuth (owner/admin: change them);
--                     set: setToTop | showNick | notification (the user's own room settings)
--                 out: roomId, subject, announceDescription, showNickname, hasNotification,
--                      flags (the room's needAuth: 1 when its owner confirms the invitations),
--                      roomOccLimit, members/item(@jid @nickname @role @affiliation @jobStatus)
--                 a user who is not a member gets not-authorized
--  kickmucresigned in: roomId, useJid, members/item(@jid [@nickname] [@affiliation]); affiliation
--                     "none" removes the member (owner/admin, or the user itself), else it is set
--                     (owner/admin) with the nickname   out: the same
--  afterkick      in: roomName, startTime, endTime (ms since 1970, or XEP-0082 time)
--                 out: the room's kept messages sent in that span
--  civet:iq:roominvite (the web API's chat/roomInvite, sent as the inviting member)
--                 in: roomId, confirmId, reason, item(@jid)...; in a room that needs its owner's
--                     confirmation the invitation is kept under confirmId and each owner gets a
--                     message from the room whose body is the JSON the app reads (inviter, reason,
--                     members [{id, n, p}], confirmId); refused where the room needs none or the
--                     inviter is an owner or admin
--  civet:iq:confirminvite (chat/confirmInvite) in: confirmId (an owner or admin of its room)
--                 out: roomId; the invited become members
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local jid_split = require "util.jid".split;
local datetime = require "util.datetime";
local json = require "util.json";

if module:get_host_type() == "component" then
	module:hook("muc-occupant-pre-join", function(event)
		local room, stanza = event.room, event.stanza;
		local max = room._data.civet and room._data.civet.maxusers;
		if not max then return; end
		local count = 0;
		for _ in room:each_occupant() do count = count + 1; end
		if count >= max then
			event.origin.send(st.error_reply(stanza, "cancel", "service-unavailable", "The room is full"));
			return true;
		end
	end);
	-- a member's new nickname in the room is its nickname from then on (getmucinfo, joinedrooms)
	module:hook("muc-occupant-pre-change", function(event)
		local room, nick = event.room, select(3, jid_split(event.dest_occupant.nick));
		local user = jid_bare(event.stanza.attr.from);
		if room:get_affiliation(user) then
			room:set_affiliation_data(user, "reserved_nickname", nick);
		end
	end, -1);
	-- a room's message goes to each of its members who is not in the room as well, from the
	-- speaker's nickname as the occupants get it: mod_civet_offline keeps it for the member
	module:hook("muc-broadcast-message", function(event)
		local room, stanza = event.room, event.stanza;
		if not stanza:get_child("body") then return; end
		local inside = {};
		for _, occupant in room:each_occupant() do inside[occupant.bare_jid] = true; end
		for jid, aff in room:each_affiliation() do
			if aff ~= "outcast" and not inside[jid] then
				local copy = st.clone(stanza);
				copy.attr.to = jid;
				module:send(copy);
			end
		end
	end);
	-- an account made a member gets the room's kept messages from before (the last 20, as a join's
	-- history held them, oldest first) the same way, so they come ahead of every later one
	module:hook("muc-set-affiliation", function(event)
		if event.previous_affiliation == "none" and event.affiliation ~= "none" and event.affiliation ~= "outcast" then
			local history = event.room._history or {};
			for i = math.max(#history - 19, 1), #history do
				local copy = st.clone(history[i].stanza);
				copy.attr.to = event.jid;
				module:send(copy);
			end
		end
	end);
	-- so a join's history holds none (prosody's own muc-get-history comes after this one)
	module:hook("muc-get-history", function() return true; end);
	-- the app's leave (an unavailable presence whose muc <x/> carries operation "leaveRoom") ends
	-- the membership, as kickmucresigned with affiliation "none" does for the user himself
	module:hook("muc-occupant-left", function(event)
		local x = event.stanza and event.stanza:get_child("x", "http://jabber.org/protocol/muc");
		if x and x:get_child_text("operation") == "leaveRoom" then
			event.room:set_affiliation(true, event.occupant.bare_jid, "none");
		end
	end);
	return;
end

local muc_host = module:get_option_string("civet_muc_host", "conference." .. module.host);

local function muc()
	local host = prosody.hosts[muc_host];
	return host and host.modules.muc;
end

local function room_jid(text)
	if not text or text == "" then return nil; end
	text = jid_bare(text);
	if not text:find("@", 1, true) then text = text .. "@" .. muc_host; end
	return text:lower();
end

local function get_room(text)
	local jid = room_jid(text);
	return jid and muc() and muc().get_room_from_jid(jid);
end

local function civet(room)
	local data = room._data.civet;
	if not data then data = { settings = {} }; room._data.civet = data; end
	return data;
end

local names = module:require("civet_accounts");

local function nick_of(room, jid)
	local node = jid_split(jid);
	return room:get_affiliation_data(jid, "reserved_nickname") or names[node] or node;
end

local function is_admin(room, jid)
	local aff = room:get_affiliation(jid);
	return aff == "owner" or aff == "admin";
end

local function result(stanza, fields)
	local reply = st.reply(stanza):tag("query", { xmlns = stanza.tags[1].attr.xmlns });
	for _, f in ipairs(fields) do
		if f[2] ~= nil then reply:text_tag(f[1], tostring(f[2])); end
	end
	return reply;
end

local function fail(origin, stanza, condition, text)
	local reply = st.error_reply(stanza, "cancel", condition, text);
	table.insert(reply.tags, 1, st.clone(stanza.tags[1]));
	table.insert(reply, 1, reply.tags[1]);
	origin.send(reply);
	return true;
end

-- A member's job status, as the card on the chat server says it ("" when none).
local vcards = module:get_host_type() ~= "component" and module:open_store("vcard");
local function job_status(jid)
	local node, host = jid_split(jid);
	local card = vcards and host == module.host and node and vcards:get(node);
	return card and st.deserialize(card):get_child_text("JOBSTATUS") or "";
end

local function hook(xmlns, handler)
	for _, kind in ipairs({ "iq-get", "iq-set" }) do
		for _, to in ipairs({ "self", "host" }) do
			module:hook(kind .. "/" .. to .. "/" .. xmlns .. ":query", function(event)
				local origin, stanza = event.origin, event.stanza;
				if not muc() then return fail(origin, stanza, "service-unavailable", "No group chat service"); end
				return handler(origin, stanza, stanza.tags[1], jid_bare(stanza.attr.from));
			end);
		end
	end
end

hook("jabber:iq:createmuc", function(origin, stanza, query, user)
	local room_text = query:get_child_text("room") or "";
	local jid, nick = room_text:match("^([^/]*)/?(.*)$");
	jid = room_jid(jid);
	if not jid then return fail(origin, stanza, "bad-request", "No room"); end
	local room = muc().get_room_from_jid(jid);
	local new = not room;
	if new then
		room = muc().create_room(jid);
		if not room then return fail(origin, stanza, "not-allowed", "Cannot create the room"); end
		room:set_persistent(true);
		room:set_members_only(true);
		room:set_affiliation(true, user, "owner");
	elseif not room:get_affiliation(user) then
		-- joining by IQ (QR code, channel): only public rooms take new members this way
		if not (civet(room).source or ""):match("^muc_public") and not (query:get_child_text("source") or ""):match("^muc_public") then
			return fail(origin, stanza, "not-authorized", "Not a member of the room");
		end
		room:set_affiliation(true, user, "member");
	end
	local data = civet(room);
	if new or is_admin(room, user) then
		local subject = query:get_child_text("subject");
		if subject and subject ~= "" then room:set_name(subject); room:set_subject(room.jid, subject); end
		local description = query:get_child_text("description");
		if description and description ~= "" then room:set_description(description); data.announce = description; end
		data.maxusers = tonumber(query:get_child_text("maxusers")) or data.maxusers;
	end
	local source = query:get_child_text("source");
	if new and source and source ~= "" then data.source = source; end
	local invite = query:get_child("invite");
	if invite then
		for item in invite:childtags("item") do
			local member = jid_bare(item.attr.jid or "");
			if member ~= "" and not room:get_affiliation(member) then
				room:set_affiliation(true, member, "member");
			end
			if member ~= "" and member ~= user and item.attr.nick and item.attr.nick ~= "" then
				room:set_affiliation_data(member, "reserved_nickname", item.attr.nick);
			end
		end
	end
	local wanted = query:get_child_text("muc_nickname");
	if not wanted or wanted == "" then wanted = nick; end
	if not wanted or wanted == "" then wanted = nick_of(room, user); end
	room:set_affiliation_data(user, "reserved_nickname", wanted);
	room:save(true);
	origin.send(result(stanza, { { "muc_nickname", wanted } }));
	return true;
end);

hook("jabber:iq:chgangemucowner", function(origin, stanza, query, user)
	local room = get_room(query:get_child_text("roomJid"));
	local owner = jid_bare(query:get_child_text("ownerjid") or "");
	if not room then return fail(origin, stanza, "item-not-found", "No such room"); end
	if room:get_affiliation(user) ~= "owner" then return fail(origin, stanza, "forbidden", "Only the owner may do this"); end
	if owner == "" or not room:get_affiliation(owner) then return fail(origin, stanza, "bad-request", "The new owner must be a member"); end
	room:set_affiliation(true, owner, "owner");
	if owner ~= user then room:set_affiliation(true, user, "member"); end
	origin.send(result(stanza, { { "roomJid", room.jid }, { "ownerjid", owner } }));
	return true;
end);

local function max_users(origin, stanza, query, user, set)
	local room = get_room(query:get_child_text("roomJid"));
	if not room then return fail(origin, stanza, "item-not-found", "No such room"); end
	if not room:get_affiliation(user) then return fail(origin, stanza, "not-authorized", "Not a member of the room"); end
	local data = civet(room);
	if set then
		local max = tonumber(query:get_child_text("maxusers"));
		if not max then return fail(origin, stanza, "bad-request", "No maxusers"); end
		if not is_admin(room, user) then return fail(origin, stanza, "forbidden", "Only owners and admins may do this"); end
		data.maxusers = max;
		room:save(true);
	end
	origin.send(result(stanza, { { "roomJid", room.jid }, { "userJid", query:get_child_text("userJid") or user },
		{ "maxusers", data.maxusers } }));
	return true;
end
hook("jabber:iq:getmaxusers", function(...) return max_users(...); end);
hook("jabber:iq:setmaxusers", function(origin, stanza, query, user) return max_users(origin, stanza, query, user, true); end);

hook("jabber:iq:mymucnick", function(origin, stanza, query, user)
	local room = get_room(query:get_child_text("roomJid"));
	if not room then return fail(origin, stanza, "item-not-found", "No such room"); end
	if not room:get_affiliation(user) then return fail(origin, stanza, "not-authorized", "Not a member of the room"); end
	local nick = query:get_child_text("nickname");
	if stanza.attr.type == "set" and nick and nick ~= "" then
		room:set_affiliation_data(user, "reserved_nickname", nick);
	end
	origin.send(result(stanza, { { "roomJid", room.jid }, { "nickname", nick_of(room, user) } }));
	return true;
end);

hook("jabber:iq:joinedrooms", function(origin, stanza, query, user)
	local reply = st.reply(stanza):tag("query", { xmlns = query.attr.xmlns });
	for room in muc().all_rooms() do
		local aff = room:get_affiliation(user);
		if aff then
			reply:tag("item", { jid = room.jid, name = room:get_name(), nickname = nick_of(room, user), affiliation = aff }):up();
		end
	end
	origin.send(reply);
	return true;
end);

local settings_of = { setToTop = "setToTop", showNick = "showNickname", notification = "hasNotification" };

hook("jabber:iq:getmucinfo", function(origin, stanza, query, user)
	local room = get_room(query:get_child_text("roomId"));
	if not room then return fail(origin, stanza, "item-not-found", "No such room"); end
	if not room:get_affiliation(user) then return fail(origin, stanza, "not-authorized", "Not a member of the room"); end
	local data = civet(room);
	local mine = data.settings[user] or {};
	data.settings[user] = mine;
	if stanza.attr.type == "set" then
		for element, key in pairs(settings_of) do
			local value = tonumber(query:get_child_text(element));
			if value then mine[key] = value; end
		end
	end
	local need_auth = tonumber(query:get_child_text("needAuth"));
	if need_auth then
		if not is_admin(room, user) then return fail(origin, stanza, "forbidden", "Only owners and admins may do this"); end
		data.needAuth = need_auth;
	end
	local announcement = query:get_child_text("roomAnnouncement");
	if announcement and announcement ~= "" and is_admin(room, user) then
		data.announce = announcement;
		room:set_description(announcement);
	end
	room:save(true);
	local _, subject = room:get_subject();
	local reply = result(stanza, { { "roomId", room.jid }, { "subject", subject or room:get_name() },
		{ "announceDescription", data.announce }, { "showNickname", mine.showNickname },
		{ "hasNotification", mine.hasNotification }, { "flags", data.needAuth }, { "roomOccLimit", data.maxusers } });
	reply:tag("members");
	for jid, aff in room:each_affiliation() do
		if aff ~= "outcast" then
			reply:tag("item", { jid = jid, nickname = nick_of(room, jid), affiliation = aff,
				role = (aff == "owner" or aff == "admin") and "moderator" or "participant",
				jobStatus = job_status(jid) }):up();
		end
	end
	origin.send(reply);
	return true;
end);

hook("jabber:iq:kickmucresigned", function(origin, stanza, query, user)
	local room = get_room(query:get_child_text("roomId"));
	if not room then return fail(origin, stanza, "item-not-found", "No such room"); end
	if not room:get_affiliation(user) then return fail(origin, stanza, "not-authorized", "Not a member of the room"); end
	local members = query:get_child("members") or query;
	for item in members:childtags("item") do
		local member = jid_bare(item.attr.jid or "");
		local aff = item.attr.affiliation;
		if member == "" then return fail(origin, stanza, "bad-request", "An item has no jid"); end
		if not (is_admin(room, user) or (member == user and aff == "none")) then
			return fail(origin, stanza, "forbidden", "Only owners and admins may do this");
		end
		if aff == "none" and room:get_affiliation(member) == "owner" and member ~= user then
			return fail(origin, stanza, "forbidden", "The owner cannot be removed");
		end
		if aff then
			local ok, _, condition = room:set_affiliation(true, member, aff);
			if not ok then return fail(origin, stanza, condition or "not-acceptable"); end
		end
		if aff ~= "none" and item.attr.nickname and item.attr.nickname ~= "" then
			room:set_affiliation_data(member, "reserved_nickname", item.attr.nickname);
		end
	end
	room:save(true);
	origin.send(st.reply(stanza):add_child(st.clone(query)));
	return true;
end);

local function seconds(text)
	if not text or text == "" or text == "null" then return nil; end
	local n = tonumber(text);
	if n then return n / 1000; end
	return datetime.parse(text);
end

hook("jabber:iq:afterkick", function(origin, stanza, query, user)
	local room = get_room(query:get_child_text("roomName"));
	if not room then return fail(origin, stanza, "item-not-found", "No such room"); end
	local from, to = seconds(query:get_child_text("startTime")) or 0, seconds(query:get_child_text("endTime")) or math.huge;
	local reply = st.reply(stanza):tag("query", { xmlns = query.attr.xmlns });
	for _, entry in ipairs(room._history or {}) do
		if entry.timestamp >= from and entry.timestamp <= to then
			local msg = st.clone(entry.stanza);
			msg.attr.to = user;
			reply:add_child(msg);
		end
	end
	origin.send(reply);
	return true;
end);

hook("civet:iq:roominvite", function(origin, stanza, query, user)
	local room = get_room(query:get_child_text("roomId"));
	local id = query:get_child_text("confirmId");
	if not room then return fail(origin, stanza, "item-not-found", "No such room"); end
	if not room:get_affiliation(user) then return fail(origin, stanza, "not-authorized", "Not a member of the room"); end
	local data = civet(room);
	if data.needAuth ~= 1 or is_admin(room, user) then
		return fail(origin, stanza, "not-acceptable", "The room takes members without confirmation");
	end
	local invited, members = {}, {};
	for item in query:childtags("item") do
		local member = jid_bare(item.attr.jid or "");
		if member ~= "" and not room:get_affiliation(member) then
			table.insert(invited, member);
			table.insert(members, { id = (jid_split(member)), n = nick_of(room, member), p = "" });
		end
	end
	if not id or #invited == 0 then return fail(origin, stanza, "bad-request", "Nobody to invite"); end
	data.invites = data.invites or {};
	data.invites[id] = invited;
	room:save(true);
	local body = json.encode({ inviter = (jid_split(user)), reason = query:get_child_text("reason") or "",
		members = members, confirmId = id });
	for jid, aff in room:each_affiliation() do
		if aff == "owner" then
			module:send(st.message({ from = room.jid, to = jid, type = "chat", id = id }):text_tag("body", body));
		end
	end
	origin.send(result(stanza, { { "confirmId", id } }));
	return true;
end);

hook("civet:iq:confirminvite", function(origin, stanza, query, user)
	local id = query:get_child_text("confirmId");
	for room in muc().all_rooms() do
		local invites = room._data.civet and room._data.civet.invites;
		local invited = id and invites and invites[id];
		if invited then
			if not is_admin(room, user) then return fail(origin, stanza, "forbidden", "Only owners and admins may confirm"); end
			for _, member in ipairs(invited) do
				if not room:get_affiliation(member) then room:set_affiliation(true, member, "member"); end
			end
			invites[id] = nil;
			room:save(true);
			origin.send(result(stanza, { { "roomId", room.jid } }));
			return true;
		end
	end
	return fail(origin, stanza, "item-not-found", "No such invitation");
end);
