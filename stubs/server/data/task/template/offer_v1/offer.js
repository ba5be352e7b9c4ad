// Script of the offer-wall template pages. A page reaches the app through the JS bridge: prompt()
// carries "OfferBridge://offer/<method>?<argument>" and returns the method's result as text.
function offer(method, arg) {
  return prompt('OfferBridge://offer/' + method + '?' + (arg || ''), '');
}

function json(text, empty) {
  try { return text ? JSON.parse(text) : empty; } catch (e) { return empty; }
}

function el(tag, text, cls) {
  var e = document.createElement(tag);
  if (text) e.textContent = text;
  if (cls) e.className = cls;
  return e;
}

function card(t, onClick, img) {
  var c = el('div', null, 'task');
  var pic = el('img');
  pic.src = (img && t[img]) || t.icon;
  c.appendChild(pic);
  c.appendChild(el('b', t.title));
  c.appendChild(el('p', t.desc));
  if (t.showCoins && t.rewards) c.appendChild(el('span', '+' + t.rewards + ' ' + (t.currency || t.rewardsName || ''), 'reward'));
  if (onClick) c.onclick = onClick;
  return c;
}

// offerwall.html: the head and every task; a tap opens the task
function showList() {
  var head = json(offer('getHeadAttribute'), {});
  var h = document.getElementById('head');
  h.style.backgroundColor = head.backgroudColor || '#DC2625';
  if (head.backgroudimg) h.style.backgroundImage = 'url(' + head.backgroudimg + ')';
  h.appendChild(el('h1', head.headTitle));
  h.appendChild(el('p', head.headDetail));
  var list = document.getElementById('tasks');
  var tasks = json(offer('getOfferDatas'), []);
  if (!tasks.length) list.appendChild(el('p', head.taskNot));
  tasks.forEach(function (t) {
    list.appendChild(card(t, function () { offer('gotoTaskDetial', t.id); }));
  });
}

// taskdetail.html: one task with its copy text and the start button
function showDetail() {
  var t = json(offer('getTaskDetailData'), null);
  if (!t) { offer('exit'); return; }
  var head = json(offer('getHeadAttribute'), {});
  var box = document.getElementById('detail');
  var back = el('button', '\u2190', 'back');
  back.onclick = function () { offer('gotoOffer'); };
  box.appendChild(back);
  box.appendChild(card(t));
  if (t.detailCopy) {
    box.appendChild(el('code', t.detailCopy));
    var copy = el('button', head.copyButton);
    copy.onclick = function () { offer('copyToClipboard'); };
    box.appendChild(copy);
  }
  var go = el('button', head.earnRewards, 'go');
  go.onclick = function () { offer('startAction', t.id); };
  box.appendChild(go);
}

// banner, native, interstitial and popup pages: the one task shown there
function showOne(method, img) {
  var t = json(offer(method), null);
  if (!t) return;
  var box = document.getElementById('one');
  box.appendChild(card(t, function () {
    offer('startExcuteTask', JSON.stringify({enterType: t.enterType}));
  }, img));
  if (t.showRule) {
    var rule = el('a', '?', 'rule');
    rule.onclick = function (e) { e.stopPropagation(); offer('showRuleDetailCallBack', t.id); };
    box.appendChild(rule);
  }
}
