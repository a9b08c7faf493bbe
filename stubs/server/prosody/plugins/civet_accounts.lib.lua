-- The names of the test accounts (stubs/server/accounts.txt, option civet_accounts): civetno -> nickname.
local names = {};
local accounts_file = module:get_option_string("civet_accounts");
if accounts_file then
	for line in io.lines(accounts_file) do
		local user, _, nick = line:match("^%s*([^#%s]+)%s+(%S+)%s+(%S+)");
		if user then names[user] = nick; end
	end
end
return names;
