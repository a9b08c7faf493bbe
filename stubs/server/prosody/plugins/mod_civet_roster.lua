-- Stand-in for the app's chat server roster extension jabber:iq:civetroster.
-- get: the user's roster (mod_roster's), one <item/> a contact, with the contact's card names and
--      the flags the user set on it, and <updatetime/> (ms since 1970):
--      <item jid subscription rosternick vcardnick civetno fn head jobStatus stickie notice hike hasPtt isdeleted/>
--      (hasPtt: 1 when the contact has a phone number the phone meetings can call, unless the user set it)
-- set: <item jid [stickie] [notice] [hike] [hasPtt]/> stores those flags for that contact.
-- A subscription request a user sends gets the user's card (fn, head) added.
-- The reply always carries the <query/>, so that Smack hands it to the app's RosterQueryProvider.
-- At start each test account (stubs/server/accounts.txt) has the others as contacts, subscription
-- both, named by their nicknames.
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local jid_split = require "util.jid".split;
local rm_load_roster = require "core.rostermanager".load_roster;
local rm_save_roster = require "core.rostermanager".save_roster;
local now = require "util.time".now;

local xmlns = "jabber:iq:civetroster";
local flags_store = module:open_store("civet_roster_flags");
local vcards = module:open_store("vcard");
local flag_names = { "stickie", "notice", "hike", "hasPtt" };

local seed_names, seed_phones = module:require("civet_accounts");

local function card_names(contact)
	local node, host = jid_split(contact);
	local card = host == module.host and node and vcards:get(node);
	local names = { fn = seed_names[node] };
	if card then
		card = st.deserialize(card);
		names.vcardnick = card:get_child_text("NICKNAME");
		local n = card:get_child("N");
		names.fn = card:get_child_text("FN") or (n and n:get_child_text("GIVEN")) or names.vcardnick or names.fn;
		names.head = card:get_child_text("HEAD");
		names.jobStatus = card:get_child_text("JOBSTATUS");
	end
	names.vcardnick = names.vcardnick or names.fn;
	return names;
end

local function handle(event)
	local origin, stanza = event.origin, event.stanza;
	local user = origin.username;
	local flags = flags_store:get(user) or {};
	if stanza.attr.type == "set" then
		for item in stanza.tags[1]:childtags("item") do
			local contact = jid_bare(item.attr.jid or "");
			if contact ~= "" then
				local f = flags[contact] or {};
				for _, name in ipairs(flag_names) do
					local value = tonumber(item.attr[name]);
					if value and value ~= -1 then f[name] = value; end
				end
				flags[contact] = f;
			end
		end
		flags_store:set(user, flags);
		origin.send(st.reply(stanza):tag("query", { xmlns = xmlns }));
		return true;
	end
	local reply = st.reply(stanza):tag("query", { xmlns = xmlns })
		:text_tag("updatetime", tostring(math.floor(now() * 1000)));
	for contact, item in pairs(rm_load_roster(user, module.host) or {}) do
		if contact then
			local names = card_names(contact);
			local attr = { jid = contact, subscription = item.subscription, rosternick = item.name,
				vcardnick = names.vcardnick, civetno = (jid_split(contact)), fn = names.fn, head = names.head,
				jobStatus = names.jobStatus, isdeleted = "0", hasPtt = seed_phones[(jid_split(contact))] and "1" or "0" };
			for name, value in pairs(flags[contact] or {}) do attr[name] = tostring(value); end
			reply:tag("item", attr):up();
		end
	end
	origin.send(reply);
	return true;
end

-- A subscription request carries the sender's card, <item xmlns='jabber:iq:civetroster'><fn/><head/></item>,
-- as the app reads it from the request (kept with the request while the contact is away).
module:hook("pre-presence/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type == "subscribe" and origin.username and not stanza:get_child("item", xmlns) then
		local names = card_names(origin.username .. "@" .. module.host);
		stanza:tag("item", { xmlns = xmlns }):text_tag("fn", names.fn or origin.username)
			:text_tag("head", names.head or ""):up();
	end
end, 10);

module:hook("iq-get/self/" .. xmlns .. ":query", handle);
module:hook("iq-set/self/" .. xmlns .. ":query", handle);

module:hook_global("server-started", function()
	for user in pairs(seed_names) do
		local roster = rm_load_roster(user, module.host);
		for other, nick in pairs(seed_names) do
			local contact = other .. "@" .. module.host;
			if other ~= user and not roster[contact] then
				roster[contact] = { subscription = "both", name = nick, groups = {} };
			end
		end
		rm_save_roster(user, module.host, roster);
	end
end);
