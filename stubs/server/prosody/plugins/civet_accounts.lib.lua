-- The names of the test accounts (stubs/server/accounts.txt, option civet_accounts): civetno -> nickname;
-- second value: civetno -> phone number, for the accounts that have one.
local names, phones = {}, {};
local accounts_file = module:get_option_string("civet_accounts");
if accounts_file then
	for line in io.lines(accounts_file) do
		local user, _, nick, phone = line:match("^%s*([^#%s]+)%s+(%S+)%s+(%S+)%s*(%S*)");
		if user then names[user] = nick; phones[user] = phone ~= "" and phone or nil; end
	end
end
return names, phones;
