// The functions PrivacyActivity calls to put the app details into the agreement pages.
function put(id, t) { document.getElementById(id).innerText = t; }
function setCompany(t) { put("company", t); }
function textModify(t) { put("app", t); }
function setVipContent(t) { put("vip", t); }
function setNotice(t) { put("notice", t); }
function setQQ(t) { put("qq", t); }
