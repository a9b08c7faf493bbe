-- Stand-in for the app's chat server account extensions.
-- jabber:iq:phonebind  in: action (bind | unbind), username, token, os, osVersion, model
--                      bind stores the user's device, unbind forgets it; the reply carries the
--                      stored device (the same elements) inside the <query/>. Each bind is also
--                      kept in the user's sign-in history (store civet_logins: os, model, time in
--                      ms), which the web stand-in (ApiServer, account/loginHistory) reads.
-- jabber:iq:register   get: <registered/>, username and name (the account's name in
--                      stubs/server/accounts.txt), read by Smack's AccountManager.getAccountAttribute.
local st = require "util.stanza";

local devices = module:open_store("civet_devices");
local logins = module:open_store("civet_logins");
local fields = { "username", "token", "os", "osVersion", "model" };

local names = module:require("civet_accounts");

local function phonebind(event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	local action = query:get_child_text("action") or "bind";
	local device = devices:get(origin.username);
	if action == "bind" then
		device = { action = action };
		for _, name in ipairs(fields) do device[name] = query:get_child_text(name); end
		device.username = origin.username;
		devices:set(origin.username, device);
		local history = logins:get(origin.username) or {};
		table.insert(history, { os = device.os, model = device.model, time = os.time() * 1000 });
		logins:set(origin.username, history);
	elseif action == "unbind" then
		devices:set(origin.username, nil);
		device = { action = action, username = origin.username };
	end
	local reply = st.reply(stanza):tag("query", { xmlns = query.attr.xmlns });
	for _, name in ipairs({ "action", table.unpack(fields) }) do
		if device and device[name] then reply:text_tag(name, device[name]); end
	end
	origin.send(reply);
	return true;
end
module:hook("iq-get/self/jabber:iq:phonebind:query", phonebind);
module:hook("iq-set/self/jabber:iq:phonebind:query", phonebind);
module:hook("iq-get/host/jabber:iq:phonebind:query", phonebind);
module:hook("iq-set/host/jabber:iq:phonebind:query", phonebind);

local function registered(event)
	local origin, stanza = event.origin, event.stanza;
	if not origin.username or stanza.attr.type ~= "get" then return; end
	origin.send(st.reply(stanza):tag("query", { xmlns = "jabber:iq:register" })
		:tag("registered"):up()
		:text_tag("username", origin.username)
		:text_tag("name", names[origin.username] or origin.username));
	return true;
end
-- before mod_register's handlers (a set, a password change, goes on to them)
module:hook("iq/self/jabber:iq:register:query", registered, 10);
module:hook("iq/host/jabber:iq:register:query", registered, 10);
