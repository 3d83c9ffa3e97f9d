// Stand-in for the app's own backend (its maker's server): socket.io 0.9 requests (event = verb, args[0] =
// {method,url,data,headers}, the ack carries the body) and plain HTTP on one port; state in memory, seeded from
// seed.json, every answer computed from the call and that state. `node server.js` (env PORT, HOST, SERVICE_DELAY_MS).
'use strict';
const http = require('http'), zlib = require('zlib'), crypto = require('crypto'), qs = require('querystring');
const PORT = +process.env.PORT || 1337, HOST = process.env.HOST || '127.0.0.1', BASE = `http://${HOST}:${PORT}`;
const SERVICE_DELAY = +(process.env.SERVICE_DELAY_MS || 300), DAY = 86400000, LOCK_MS = 300000, OFFER_SECONDS = 1800;
const SEED = JSON.parse(require('fs').readFileSync(__dirname + '/seed.json', 'utf8'));
const now = () => Date.now(), C = '/mobile/consumer';

// ---------- errors, ids, time ----------
function fail(status, code, message) { return Object.assign(new Error(message), {status, code}); }
const bad = m => fail(400, 'bad_request', m), notFound = m => fail(404, 'not_found', m), conflict = m => fail(409, 'conflict', m);
const must = (v, what) => { if (!v) throw notFound(`No such ${what}.`); return v; };
const errorBody = e => ({error: e.code || 'server_error', message: e.message, status: e.status || 500});
let S; // the state
const nextId = () => ++S.seq, iso = ms => new Date(ms).toISOString(), pad = (n, w) => String(n).padStart(w || 2, '0');
const round2 = x => Math.round(x * 100) / 100, code = () => crypto.randomBytes(3).toString('hex').toUpperCase();

// ISO 8601 as the app writes it ("2026-12-16T19:00:00.0-0500", "...Z", "...-05:00") -> ms, or NaN.
function parseISO(s) {
  const m = /^(\d{4})-(\d\d)-(\d\d)(?:[T ](\d\d):(\d\d)(?::(\d\d)(?:\.(\d+))?)?)?\s*(Z|[+-]\d\d:?\d\d)?$/.exec(String(s || '').trim());
  if (!m) return NaN;
  let ms = Date.UTC(+m[1], m[2] - 1, +m[3], +(m[4] || 0), +(m[5] || 0), +(m[6] || 0), m[7] ? Math.round(+('0.' + m[7]) * 1000) : 0);
  if (m[8] && m[8] !== 'Z') { const o = m[8].replace(':', ''); ms -= (o[0] === '-' ? -1 : 1) * (+o.substr(1, 2) * 60 + +o.substr(3, 2)) * 60000; }
  return ms;
}
const formats = {};
function zoneParts(tz, ms) { // the wall clock of ms in zone tz
  const f = formats[tz] || (formats[tz] = new Intl.DateTimeFormat('en-US', {timeZone: tz, hourCycle: 'h23', weekday: 'short',
    year: 'numeric', month: '2-digit', day: '2-digit', hour: '2-digit', minute: '2-digit', second: '2-digit'}));
  const p = {}; f.formatToParts(new Date(ms)).forEach(x => { p[x.type] = x.value; });
  return {y: +p.year, mo: +p.month, d: +p.day, h: +p.hour % 24, mi: +p.minute, s: +p.second, dow: ['Sun', 'Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat'].indexOf(p.weekday)};
}
function offsetMin(tz, ms) { const p = zoneParts(tz, ms); return Math.round((Date.UTC(p.y, p.mo - 1, p.d, p.h, p.mi, p.s) - Math.floor(ms / 1000) * 1000) / 60000); }
function localToMs(tz, ymd, hhmm) { // "2026-12-17", "1930" in zone tz -> ms
  const a = ymd.split('-'), guess = Date.UTC(+a[0], a[1] - 1, +a[2], +hhmm.substr(0, 2), +hhmm.substr(2, 2));
  return guess - offsetMin(tz, guess - offsetMin(tz, guess) * 60000) * 60000;
}
function isoLocal(tz, ms) { // "2026-12-17T19:30:00.000-05:00"
  const p = zoneParts(tz, ms), o = offsetMin(tz, ms), a = Math.abs(o);
  return `${ymdIn(tz, ms)}T${pad(p.h)}:${pad(p.mi)}:${pad(p.s)}.000${o < 0 ? '-' : '+'}${pad(Math.floor(a / 60))}:${pad(a % 60)}`;
}
function ymdIn(tz, ms) { const p = zoneParts(tz, ms); return `${p.y}-${pad(p.mo)}-${pad(p.d)}`; }
const addDays = (ymd, n) => new Date(Date.parse(ymd) + n * DAY).toISOString().substr(0, 10), dowOf = ymd => new Date(Date.parse(ymd)).getUTCDay();
const minutes = hhmm => { hhmm = pad(hhmm, 4); return +hhmm.substr(0, 2) * 60 + +hhmm.substr(2, 2); };

// ---------- venues and metros ----------
const metro = id => S.metros.find(m => m.id === +id), venue = id => S.venues.find(v => v.id === +id), tzOf = v => metro(v.metro).timezone;
const restaurant = extId => S.venues.find(v => v.rfr && v.rfr.externalId === String(extId));
// Open for the whole of [start, end] (minutes of the day; end may pass midnight) on weekday dow?
function openAt(v, dow, start, end) {
  if (end == null) end = start;
  if (end < start) end += 1440;
  return v.hours.some(h => {
    const o = minutes(h.start), c = minutes(h.end) + (minutes(h.end) <= o ? 1440 : 0);
    return (h.days.includes(dow) && start >= o && end <= c) || (h.days.includes((dow + 6) % 7) && start + 1440 >= o && end + 1440 <= c);
  });
}
function openAtMs(v, ms) { const p = zoneParts(tzOf(v), ms); return openAt(v, p.dow, p.h * 60 + p.mi); }
function image(name, primary, secondary, at) { // at: when the image was stored (default: when the state was loaded)
  const url = `${BASE}/images/${name}`, stamp = iso(at || S.loadedAt);
  return {createdAt: stamp, updatedAt: stamp, id: crypto.createHash('md5').update(name).digest().readUInt32BE(0) % 1000000, filename: name, bucket: 'images', format: 'png',
    url, secureUrl: url, baseUrl: BASE + '/images', secureBaseUrl: BASE + '/images', primary: !!primary, secondary: !!secondary, publicId: name.replace(/\.\w+$/, '')};
}
const metroActive = m => !m.event || (now() >= m.startMs && now() <= m.endMs);
function metroJson(m) {
  return {id: m.id, name: m.name, active: metroActive(m), event: !!m.event, comingSoon: !!m.event && now() < m.startMs, featured: !!m.featured,
    countryCode: m.countryCode, timezone: m.timezone, latitude: m.latitude, longitude: m.longitude,
    background: {day: image(`metro-${m.id}-day.png`, true), night: image(`metro-${m.id}-night.png`, false, true)},
    hours: m.event ? [ymdIn(m.timezone, m.startMs), ymdIn(m.timezone, m.endMs)] : [], infoUrl: `${BASE}/metros/${m.id}/info`,
    description: m.description, startDate: iso(m.startMs), endDate: iso(m.endMs), hideAfter: m.hideAfterMs ? iso(m.hideAfterMs) : null};
}
function venueJson(v) {
  const m = metro(v.metro), ranked = S.venues.filter(x => x.metro === v.metro).sort((a, b) => b.rating - a.rating || a.id - b.id);
  const value = x => ({value: x || ''}), site = `${BASE}/site/${v.id}`, hours = [];
  v.hours.forEach(h => h.days.forEach(day => hours.push({day, open: {start: h.start, end: h.end}})));
  return {id: v.id, name: v.name, slug: v.name.toLowerCase().replace(/[^a-z0-9]+/g, '-'), title: v.title, cuisines: v.cuisines, vibes: v.vibes,
    address: v.address, street: v.address, city: v.city, state: v.state, postalCode: v.postalCode, country: m.countryCode, phone: v.phone || '+1212555' + pad(v.id, 4),
    latitude: v.lat, longitude: v.lng, mapUrl: `${BASE}/images/600x300/map-${v.id}.png`, rating: v.rfr ? v.rfr.maxCover : v.maxParty, available: true, // rating: the largest party
    acceptsReservations: true, timeZone: m.timezone, hours, inventory: {inventoryEnabled: !!v.rfr, requestEnabled: true},
    attributes: {price: value(String(v.price)), tagline: value(v.tagline), dressCode: value(v.dressCode), executiveChef: value(v.executiveChef),
      cancellationPolicy: value(v.cancellationPolicy || (v.rfr ? v.rfr.policies.map(p => p.description).join(' ') : '')),
      website: value(site), menu: value(site + '/menu'), note: value(v.note), phrase: {value: v.phrases || []}, vibe: {value: v.vibes},
      taglineCuisine: v.cuisines.join(' · '), showsTaxSeparately: {value: true}},
    images: [1, 2, 3].map(n => image(`venue-${v.id}-${n}.png`, n === 1, n === 2)), metro: metroJson(m),
    metroSummary: {rank: ranked.indexOf(v) + 1, name: m.name, description: m.description, count: ranked.length, startDate: iso(m.startMs), endDate: iso(m.endMs)}};
}

// ---------- users and cards ----------
const PHONE = /^\+[1-9]\d{7,14}$/, EMAIL = /^[^@\s]+@[^@\s]+\.[^@\s]+$/;
const userByEmail = email => S.users.find(u => u.email.toLowerCase() === String(email || '').trim().toLowerCase());
const user = id => S.users.find(u => u.id === +id), cardsOf = u => S.cards.filter(c => c.user === u.id);
const expired = (year, month) => { const d = new Date(); return year < d.getUTCFullYear() || (year === d.getUTCFullYear() && month < d.getUTCMonth() + 1); };
function suspensionReasons(u) { // computed from what the account holds
  const primary = cardsOf(u).find(c => c.primary);
  return [u.fraud && 'suspected_fraud', !EMAIL.test(u.email) && 'invalid_email', primary && expired(primary.expiryYear, primary.expiryMonth) && 'invalid_payment',
    !PHONE.test(u.phone || '') && 'invalid_phone'].filter(Boolean);
}
function loyalty(u) {
  const count = status => S.bookings.filter(b => b.user === u.id && b.status === status).length;
  return {closedBookings: count('closed'), noShowBookings: count('noshow')};
}
function userJson(u) {
  const reasons = suspensionReasons(u), c = loyalty(u).closedBookings;
  return {id: u.id, email: u.email, firstName: u.firstName, lastName: u.lastName, phone: u.phone || '', language: 'en', postalCode: u.postalCode || '',
    tipRate: u.tipRate, creditBalance: u.creditBalance || 0, inviteCode: u.inviteCode, loyaltyLevel: u.loyaltyLevel || (c >= 25 ? 'black' : c >= 10 ? 'platinum' : c >= 2 ? 'gold' : 'member'),
    suspended: reasons.length > 0, reasons: {suspended: reasons}, profileImage: u.profileImage || null,
    createdAt: iso(u.createdAt), updatedAt: iso(u.updatedAt), verifiedAt: iso(u.createdAt)};
}
function newUser(f) {
  const u = {id: f.id || nextId(), email: f.email, password: f.password, firstName: f.firstName, lastName: f.lastName, phone: f.phone,
    postalCode: f.postalCode, tipRate: f.tipRate == null ? 0.2 : +f.tipRate, creditBalance: f.creditBalance, service: !!f.service,
    createdAt: now(), updatedAt: now(), resetRequests: 0};
  u.inviteCode = f.inviteCode || String(f.firstName || 'guest').replace(/\W/g, '').toUpperCase().substr(0, 6) + u.id;
  S.users.push(u); S.favorites[u.id] = (f.favorites || []).slice(); return u;
}
function brandOf(n) { // from the card number's IIN
  const n2 = +n.substr(0, 2), n3 = +n.substr(0, 3);
  return n[0] === '4' ? 'Visa' : n2 >= 51 && n2 <= 55 ? 'MasterCard' : n2 === 34 || n2 === 37 ? 'American Express'
    : n.startsWith('6011') || n2 === 65 || (n3 >= 644 && n3 <= 649) ? 'Discover' : n2 === 35 ? 'JCB'
    : (n3 >= 300 && n3 <= 305) || n2 === 36 || n2 === 38 ? 'Diners Club' : 'Unknown';
}
function addCard(u, number, month, year, holderName, primary) {
  if (primary) cardsOf(u).forEach(c => { c.primary = false; });
  const c = {id: nextId(), user: u.id, last4: number.slice(-4), brand: brandOf(number), expiryMonth: +month, expiryYear: +year,
    holderName: holderName || `${u.firstName} ${u.lastName}`, primary: !!primary, createdAt: now(), updatedAt: now()};
  c.token = 'card_' + c.id; S.cards.push(c); return c;
}
const cardJson = c => ({id: c.id, token: c.token, last4: c.last4, brand: c.brand, expiryMonth: c.expiryMonth, expiryYear: c.expiryYear,
  holderName: c.holderName, primary: c.primary, createdAt: iso(c.createdAt), updatedAt: iso(c.updatedAt)});

// ---------- slots, reservations, policies ----------
const templates = v => v.rfr.times.map(time => ({id: `${v.rfr.externalId}-${time}`, time, tables: v.rfr.tables}));
function taken(v, key, date, selfRes, uid) { // tables used at a template/date (or a one-off slot): live reservations and others' locks
  const at = x => x.restaurant === v.rfr.externalId && x.key === key && x.date === date;
  return S.reservations.filter(r => at(r) && r.status !== 'canceled' && r.id !== selfRes).length + S.locks.filter(l => at(l) && l.until > now() && l.user !== uid).length;
}
function freeSlots(v, startMs, endMs, guests, uid) {
  const tz = tzOf(v), out = [], last = ymdIn(tz, now() + v.rfr.window * DAY), fits = ms => ms >= startMs && ms <= endMs && ms > now();
  if (!(guests >= 1) || guests > v.rfr.maxCover || !(endMs >= startMs)) return out;
  for (let d = ymdIn(tz, startMs); d <= ymdIn(tz, endMs) && d <= last; d = addDays(d, 1)) {
    templates(v).forEach(t => {
      const ms = localToMs(tz, d, t.time);
      if (fits(ms) && openAt(v, dowOf(d), minutes(t.time)) && taken(v, t.id, d, null, uid) < t.tables) out.push({slot_id: null, slot_template_id: t.id, date_time: isoLocal(tz, ms)});
    });
  }
  S.extraSlots.filter(x => x.restaurant === v.rfr.externalId && fits(x.ms) && taken(v, x.id, x.date, null, uid) < x.tables)
    .forEach(x => out.push({slot_id: x.id, slot_template_id: null, date_time: isoLocal(tz, x.ms)}));
  return out.sort((a, b) => parseISO(a.date_time) - parseISO(b.date_time));
}
// {slot_template_id,date} or {slot_id} of restaurant v -> {key,date,ms}, when a table is free for user u then.
function resolveSlot(v, d, u, selfRes) {
  const tz = tzOf(v);
  let s;
  if (d.slot_id) {
    s = Object.assign({key: String(d.slot_id)}, must(S.extraSlots.find(e => e.id === String(d.slot_id) && e.restaurant === v.rfr.externalId), 'slot'));
  } else {
    const t = must(templates(v).find(e => e.id === String(d.slot_template_id)), 'slot template');
    if (!/^\d{4}-\d\d-\d\d$/.test(d.date || '')) throw bad('A date (YYYY-MM-DD) is needed with slot_template_id.');
    if (!openAt(v, dowOf(d.date), minutes(t.time))) throw conflict(`${v.name} is closed at that time.`);
    s = {key: t.id, date: d.date, ms: localToMs(tz, d.date, t.time), tables: t.tables};
  }
  if (s.ms <= now()) throw conflict('That time has passed.');
  if (s.date > ymdIn(tz, now() + v.rfr.window * DAY)) throw conflict(`${v.name} takes bookings up to ${v.rfr.window} days ahead.`);
  if (taken(v, s.key, s.date, selfRes, u.id) >= s.tables) throw conflict('That time is no longer available.');
  return s;
}
function policiesFor(v, ymd, guests, atMs) { // a restaurant's policies on a date; penalty counted from atMs (the booking's time) when given
  const tz = tzOf(v);
  return v.rfr.policies.filter(p => !guests || (guests >= p.min && guests <= p.max)).map(p => ({description: p.description,
    abridged_description: p.abridged, warning: p.warning, active: true, penalty: p.hoursBefore > 0 && (!atMs || now() > atMs - p.hoursBefore * 3600000),
    min_party_size: p.min, max_party_size: p.max, start_time: isoLocal(tz, localToMs(tz, ymd, p.start)), end_time: isoLocal(tz, localToMs(tz, ymd, p.end))}));
}
const reservationOf = b => b.reservation && S.reservations.find(r => r.id === b.reservation);
const reservationJson = r => ({id: r.id, venue_id: r.venue, number_of_people: r.guests, reference: r.code, date_time: isoLocal(tzOf(venue(r.venue)), r.ms),
  referral_code: r.restaurant, cancel_reason: r.id, notes: r.notes || '', status: r.status, source: r.source});

// ---------- bookings, invoices ----------
const PER_PERSON = {1: 25, 2: 45, 3: 75, 4: 120};
// The receipt of a closed booking: food and drink (guests x the venue's price level), tax at the metro's rate (feeRate is
// the percent), tip on subtotal + tax at the booking's tip rate; no concierge fee (deposit) or bid overage (serviceFee).
function invoice(b) {
  const v = venue(b.venue), subtotal = round2(b.guests * PER_PERSON[v.price]), rate = SEED.taxRates[v.metro] || 0.08, tax = round2(subtotal * rate);
  const tip = round2((subtotal + tax) * b.tipRate), total = round2(subtotal + tax + tip);
  return {pricingId: b.id, bookingId: b.id, subtotal, tax, deposit: 0, serviceFee: 0, discount: 0, tip, total, feeRate: round2(rate * 100000) / 1000,
    guests: b.guests, currency: 'USD', status: 'paid', laps: [], samples: [{sampleIndex: b.id, sampleLabel: 'card', sampleValue: total, sampleCount: b.user, sampleUnit: 'USD'}]};
}
function bookingJson(b) {
  const r = reservationOf(b), q = b.request && request(b.request);
  return {id: b.id, datetime: iso(b.ms), guests: b.guests, requestNote: b.requestNote || '', user: userJson(user(b.user)), venue: {id: b.venue},
    bookingRequest: q ? requestJson(q) : null, venueRating: b.venueRating == null ? null : b.venueRating, aspects: b.aspects || null, status: b.status,
    code: b.code, source: b.source, cancellationReason: b.cancellationReason || null, rating: b.rating || 0, participants: [],
    tags: r ? [{id: b.id, name: 'RFR', icon: 'RFR', description: r.restaurant}] : [], tipRate: b.tipRate, payment: b.status === 'closed' ? invoice(b) : null, currency: 'USD'};
}
function newBooking(u, v, ms, guests, requestNote, source, extra) {
  const b = Object.assign({id: nextId(), user: u.id, venue: v.id, ms, guests, requestNote, status: 'open', code: code(), source, tipRate: u.tipRate}, extra);
  S.bookings.push(b); return b;
}
const ownBooking = (u, id) => must(S.bookings.find(b => b.id === +id && b.user === u.id), 'booking');
function setBookingStatus(b, status) {
  b.status = status;
  if (status === 'canceled' && reservationOf(b)) reservationOf(b).status = 'canceled';
  push(b.user, 'booking', {verb: 'updated', id: b.id, data: bookingJson(b)});
}

// ---------- requests, conversations, offers ----------
const request = id => S.requests.find(q => q.id === +id), container = id => S.containers.find(c => c.id === +id);
const requestJson = q => ({id: q.id, user: {id: q.user}, venue: {id: q.venue}, guests: q.guests, container: q.container, status: q.status,
  start: iso(q.start), end: iso(q.end), message: q.requestNote, requestNote: q.requestNote, venueSeen: q.venueSeen, venueRejected: q.venueRejected,
  rating: 0, createdAt: iso(q.createdAt), updatedAt: iso(q.updatedAt)});
const offerStatus = o => o.status === 'pending' && now() > o.expiresAt ? 'expired' : o.status;
const offerJson = o => ({id: o.id, venue: {id: o.venue}, user: {id: o.user}, bookingRequest: o.request, status: offerStatus(o), venueRemoved: false,
  createdAt: iso(o.createdAt), updatedAt: iso(o.updatedAt), title: isoLocal(tzOf(venue(o.venue)), o.ms), type: o.type, rating: OFFER_SECONDS,
  score: Math.max(0, Math.round((o.expiresAt - now()) / 1000))});
const messageJson = m => ({id: m.id, conversation: m.conversation, read: m.read, readAt: m.readAt || 0, createdAt: m.createdAt,
  author: {id: m.author}, user: {id: m.user}, body: JSON.stringify(m.body)});
function post(c, author, body) { // a message in container c's conversation, pushed to its user
  const m = {id: 'm' + nextId(), conversation: c.conversation, author, user: c.user, body, read: author === c.user, createdAt: now()};
  S.messages.push(m); push(c.user, 'conversationmessage', {verb: 'created', id: m.id, data: messageJson(m)});
}
function touch(q, data) { Object.assign(q, data, {updatedAt: now()}); push(q.user, 'bookingrequest', {verb: 'updated', id: q.id, data}); }
function addRequest(u, c, v, f, requestNote) {
  const q = {id: nextId(), container: c.id, user: u.id, venue: v.id, guests: f.guests, start: f.start, end: f.end, requestNote: requestNote || '',
    status: 'pending', venueSeen: false, venueRejected: false, createdAt: now(), updatedAt: now()};
  S.requests.push(q); return q;
}
function requestFields(d) {
  const start = parseISO(d.start), end = parseISO(d.end), guests = +d.guests;
  if (!(guests >= 1)) throw bad('Tell us how many guests are coming.');
  if (isNaN(start) || isNaN(end)) throw bad('A start and an end time are needed.');
  if (start > end) throw bad('The start time must come before the end time.');
  if (end < now()) throw bad('That time has passed.');
  return {start, end, guests};
}
// The service side, a moment after a request: each open venue offers two tables (start and start + 30 min, within the
// request's window), a closed one declines; then up to two venues of the metro that the request does not hold are recommended.
function serve(c, qs, recommend) {
  S.timers.push(setTimeout(() => {
    const offered = [];
    qs.filter(q => q.status === 'pending').forEach(q => {
      const v = venue(q.venue), times = [q.start, q.start + 1800000].filter(t => t <= Math.max(q.end, q.start) && openAtMs(v, t));
      if (!times.length) return touch(q, {venueSeen: true, venueRejected: true, status: 'expired'});
      touch(q, {venueSeen: true});
      times.forEach((ms, i) => {
        const o = {id: nextId(), request: q.id, user: c.user, venue: v.id, ms, type: i ? 'Bar' : 'Dining room', status: 'pending',
          createdAt: now(), updatedAt: now(), expiresAt: now() + OFFER_SECONDS * 1000};
        S.offers.push(o); push(c.user, 'bookingoffer', {verb: 'created', id: o.id, data: offerJson(o)});
        post(c, 1, {type: 'offer', id: o.id});
      });
      offered.push(v.name);
    });
    post(c, 1, {type: 'text', text: offered.length ? offered.join(' and ') + ' can seat you. Pick a time below before it runs out.'
      : `Sorry, ${qs.map(q => venue(q.venue).name).join(', ')} cannot seat you then. Here are other places that can.`});
    if (!recommend) return;
    const first = qs[0], held = S.requests.filter(q => q.container === c.id).map(q => q.venue);
    S.venues.filter(v => v.metro === venue(first.venue).metro && !held.includes(v.id) && openAtMs(v, first.start))
      .sort((a, b) => b.rating - a.rating || a.id - b.id).slice(0, 2).forEach(v => {
        const rec = {id: nextId(), container: c.id, request: first.id, venue: v.id, description: `${v.name}: ${v.title} It has room for ${first.guests} then.`};
        S.recommendations.push(rec);
        push(c.user, 'bookingrequestrecommendation', {verb: 'created', id: rec.id, data: {id: rec.id, venue: v.id, description: rec.description, bookingRequest: first.id}});
        post(c, 1, {type: 'recommendation', id: v.id, description: rec.description});
      });
  }, SERVICE_DELAY));
}
const ownOffer = (u, id) => must(S.offers.find(o => o.id === +id && o.user === u.id), 'offer');
function setOffer(o, status) { o.status = status; o.updatedAt = now(); push(o.user, 'bookingoffer', {verb: 'updated', id: o.id, data: {status}}); }
const pendingOffer = o => { if (offerStatus(o) !== 'pending') throw conflict(`This offer is ${offerStatus(o)}.`); return o; };

// ---------- pushes: to every socket bound to the user (by its handshake cookie or an authenticated call) ----------
const sockets = {}; // user id -> {socket id: socket}
function bind(socket, uid) {
  if (socket.uid === uid) return;
  if (sockets[socket.uid]) delete sockets[socket.uid][socket.id];
  socket.uid = uid; (sockets[uid] = sockets[uid] || {})[socket.id] = socket;
}
function push(uid, event, message) {
  Object.values(sockets[uid] || {}).forEach(s => s.emit(event, message));
  S.pushLog.push({user: uid, event, message, at: now()});
  if (S.pushLog.length > 200) S.pushLog.shift();
}

// A new reservation booking (b undefined) or a change of b: the restaurant's slot, party size and notes.
function reserve(x, b) {
  const u = x.user, d = x.data, r0 = b && reservationOf(b), v = must(restaurant(d.restaurant_id != null ? d.restaurant_id : r0 && r0.restaurant), 'restaurant');
  if (suspensionReasons(u).length) throw fail(403, 'suspended', 'Your account is suspended.');
  const guests = +d.number_of_people;
  if (!(guests >= 1) || guests > v.rfr.maxCover) throw bad(`${v.name} seats parties of 1 to ${v.rfr.maxCover}.`);
  if (!d.slot_id && !d.slot_template_id) throw bad('Choose a time.');
  if (b && (!r0 || b.status !== 'open')) throw conflict('Only an open booking made for a time slot can be changed.');
  const s = resolveSlot(v, d, u, r0 && r0.id), r = r0 || {id: 'R' + nextId(), user: u.id, venue: v.id, restaurant: v.rfr.externalId, code: code(),
    status: 'confirmed', source: d.source || 'RESERVE', widget: false};
  if (!r0) S.reservations.push(r);
  S.locks = S.locks.filter(l => l.user !== u.id);
  Object.assign(r, {key: s.key, date: s.date, ms: s.ms, guests, notes: String(d.notes || '')});
  if (b) {
    Object.assign(b, {ms: s.ms, guests, requestNote: r.notes});
    push(u.id, 'booking', {verb: 'updated', id: b.id, data: {datetime: iso(b.ms), guests, requestNote: b.requestNote}});
    return b;
  }
  b = newBooking(u, v, s.ms, guests, r.notes, String(d.source || 'RESERVE'), {reservation: r.id});
  r.booking = b.id;
  push(u.id, 'bookingsource', {verb: 'created', id: b.id, data: {name: 'RFR', booking: {id: b.id}, externalId: r.id}});
  return b;
}

function search(d) {
  const f = d.filters || {}, metros = (f.metro || []).map(String), cuisines = f.cuisine || [], vibes = f.vibe || [], h = d.hours;
  const exclude = (d.exclude || []).map(Number), text = String(d.query || '').trim().toLowerCase(), any = (want, have) => !want.length || want.some(w => have.includes(w));
  const base = S.venues.filter(v => (!metros.length || metros.includes(metro(v.metro).name) || metros.includes(String(v.metro))) && !exclude.includes(v.id)
    && (!text || [v.name, v.title, v.tagline, v.address, v.city, ...v.cuisines, ...v.vibes].join(' ').toLowerCase().includes(text))
    // hours.closed true asks for the venues NOT open then (the app's top-up after the open ones)
    && !(h && h.start != null && String(h.closed) === 'true' === openAt(v, +h.day, minutes(h.start), h.end != null ? minutes(h.end) : null)));
  const agg = (key, list) => {
    const counts = {}; list.forEach(v => v[key].forEach(k => { counts[k] = (counts[k] || 0) + 1; }));
    return Object.keys(counts).sort((a, b) => counts[b] - counts[a] || (a < b ? -1 : 1)).map(k => ({key: k, count: counts[k]}));
  };
  const hits = base.filter(v => any(cuisines, v.cuisines) && any(vibes, v.vibes)), sort = d.sort || {}, key = Object.keys(sort)[0];
  const dir = key && /desc/i.test(sort[key].order) ? -1 : 1, loc = key === '_geo_distance' && sort[key].location;
  const distance = v => loc ? dist(+loc.lat, +loc.lon, v.lat, v.lng) : 0;
  hits.sort((a, b) => dir * (key === 'price' ? a.price - b.price : key === 'name' ? a.name.localeCompare(b.name) : loc ? distance(a) - distance(b) : b.rating - a.rating) || a.id - b.id);
  const skip = +d.skip || 0, limit = d.limit == null ? 20 : +d.limit;
  return {results: {total: hits.length, venues: hits.slice(skip, skip + limit).map(v => Object.assign(venueJson(v), loc ? {distance: round2(distance(v))} : {}))},
    aggregations: {cuisine: agg('cuisines', base.filter(v => any(vibes, v.vibes))), vibe: agg('vibes', base.filter(v => any(cuisines, v.cuisines)))}};
}
function dist(lat1, lng1, lat2, lng2) { const dx = (lng2 - lng1) * Math.cos((lat1 + lat2) * Math.PI / 360), dy = lat2 - lat1; return Math.sqrt(dx * dx + dy * dy) * 111.2; }

// ---------- routes: [verb, path, handler(x = {user, data, params}), public] ----------
const ownCard = x => must(cardsOf(x.user).find(c => c.id === +x.params.id), 'card');
const ownContainer = (x, id) => { const c = container(id); if (!c || c.user !== x.user.id) throw notFound('No such request.'); return c; };
const routes = [
  ['get', '/me', x => userJson(x.user)],
  ['put', '/me', x => {
    const u = x.user, d = x.data, other = d.email != null && userByEmail(d.email);
    if (d.email != null && !EMAIL.test(d.email)) throw bad('That email address is not valid.');
    if (other && other !== u) throw conflict('That email is already in use.');
    if (d.phone != null && !PHONE.test(d.phone)) throw bad('That phone number is not valid.');
    ['firstName', 'lastName', 'email', 'postalCode', 'phone'].forEach(k => { if (d[k] != null) u[k] = String(d[k]); });
    u.updatedAt = now(); return {data: userJson(u)};
  }],
  ['put', '/me/pushtoken', x => { if (!x.data.token) throw bad('A token is needed.'); return {token: x.user.pushToken = String(x.data.token)}; }],
  ['get', '/me/loyalty', x => ({data: {achievements: loyalty(x.user)}})],
  ['get', '/me/reservations', x => ({data: S.reservations.filter(r => r.user === x.user.id && r.widget).map(reservationJson)})],
  ['get', '/cards', x => ({data: cardsOf(x.user).map(cardJson)})],
  ['post', '/cards', x => { // the Stripe stand-in's token: tok_<number>_<month>_<year>
    const m = /^tok_(\d{12,19})_(\d{1,2})_(\d{2,4})$/.exec(String(x.data.stripeToken || '')), year = m && (m[3].length === 2 ? 2000 + +m[3] : +m[3]);
    if (!m) throw bad('That card could not be read. Please check the number and try again.');
    if (+m[2] < 1 || +m[2] > 12) throw bad('The expiry month is not valid.');
    if (expired(year, +m[2])) throw bad('That card has expired.');
    return {data: cardJson(addCard(x.user, m[1], m[2], year, x.data.holderName, true))};
  }],
  ['put', '/cards/:id', x => {
    const c = ownCard(x);
    if (x.data.makeDefault) cardsOf(x.user).forEach(k => { if (k.primary !== (k === c)) Object.assign(k, {primary: k === c, updatedAt: now()}); });
    return {data: cardJson(c)};
  }],
  ['delete', '/cards/:id', x => {
    const c = ownCard(x), mine = cardsOf(x.user);
    if (mine.length === 1 && S.bookings.some(b => b.user === x.user.id && b.status === 'open')) throw conflict('This card pays for an open booking. Add another card before removing it.');
    S.cards.splice(S.cards.indexOf(c), 1);
    if (c.primary && mine.length > 1) cardsOf(x.user)[0].primary = true;
    return {id: c.id};
  }],
  ['get', '/bookings', x => {
    const d = x.data, desc = /desc/i.test(d.sort || ''), skip = +d.skip || 0;
    const list = S.bookings.filter(b => b.user === x.user.id && (!d.status || b.status === d.status)).sort((a, b) => desc ? b.ms - a.ms : a.ms - b.ms);
    return list.slice(skip, d.limit == null ? undefined : skip + +d.limit).map(bookingJson);
  }],
  ['get', '/bookings/:id/invoice', x => {
    const b = ownBooking(x.user, x.params.id);
    if (b.status !== 'closed') throw notFound('There is no receipt until the booking is closed.');
    return {data: invoice(b)};
  }],
  ['get', '/bookings/:id/cancel', x => {
    const b = ownBooking(x.user, x.params.id);
    if (b.status !== 'open') throw conflict('Only an open booking can be cancelled.');
    b.cancellationReason = 'Cancelled by the guest'; setBookingStatus(b, 'canceled'); return {id: b.id, status: b.status};
  }],
  ['post', '/booking/:id/rate', x => {
    const b = ownBooking(x.user, x.params.id), a = {comment: {comment: ''}, food: {rating: 0}, service: {rating: 0}, ambience: {rating: 0}};
    if (b.status !== 'closed') throw conflict('You can rate a booking once it is closed.');
    let sum = 0, n = 0;
    (x.data.aspects || []).forEach(s => {
      if (s.type === 'comment') a.comment.comment = String(s.comment || '');
      else if (a[s.type]) { a[s.type].rating = Math.max(0, Math.min(5, +s.rating || 0)); sum += a[s.type].rating; n++; }
    });
    if (!n) throw bad('Rate the food, the service and the ambience.');
    Object.assign(b, {aspects: JSON.stringify(a), venueRating: Math.round(sum / n)}); // rating stays: it is the bid multiplier
    return {data: bookingJson(b)};
  }],
  ['post', '/reservationbookings', x => ({data: {booking: bookingJson(reserve(x))}})],
  ['put', '/reservationbookings/:id', x => ({data: {booking: bookingJson(reserve(x, ownBooking(x.user, x.params.id)))}})],
  ['put', '/reservations/:id', x => { // a widget reservation
    const r = must(S.reservations.find(e => e.id === x.params.id && e.user === x.user.id), 'reservation'), v = restaurant(r.restaurant), d = x.data;
    const guests = d.number_of_people == null ? r.guests : +d.number_of_people;
    if (r.status === 'canceled') throw conflict('That reservation was cancelled.');
    if (!(guests >= 1) || guests > v.rfr.maxCover) throw bad(`${v.name} seats parties of 1 to ${v.rfr.maxCover}.`);
    if (d.slot_id || d.slot_template_id) { const s = resolveSlot(v, d, x.user, r.id); Object.assign(r, {key: s.key, date: s.date, ms: s.ms}); }
    r.guests = guests; if (d.notes != null) r.notes = String(d.notes);
    return {data: reservationJson(r)};
  }],
  ['get', '/reservations/:id/policies', x => { // id: a reservation, or a restaurant (its next reservation of this user)
    const mine = S.reservations.filter(r => r.user === x.user.id);
    const r = must(mine.find(e => e.id === x.params.id) || mine.filter(e => e.restaurant === x.params.id && e.status !== 'canceled' && e.ms > now())
      .sort((a, b) => a.ms - b.ms)[0], 'reservation');
    return {data: policiesFor(restaurant(r.restaurant), r.date, r.guests, r.ms).sort((a, b) => b.penalty - a.penalty)};
  }],
  ['post', '/bookingrequests', x => {
    const u = x.user, f = requestFields(x.data), note = x.data.requestNote, vs = (x.data.requests || []).map(w => {
      const v = venue(w.venue); if (!v) throw bad(`Unknown restaurant ${w.venue}.`); return v;
    });
    if (!vs.length) throw bad('Choose at least one restaurant.');
    const c = {id: nextId(), user: u.id}; c.conversation = 'c' + c.id; S.containers.push(c);
    const qs = vs.map(v => addRequest(u, c, v, f, note));
    post(c, u.id, {type: 'text', text: `Table for ${f.guests} at ${vs.map(v => v.name).join(' or ')}, ${isoLocal(tzOf(vs[0]), f.start).substr(0, 16).replace('T', ' ')}` + (note ? '. ' + note : '')});
    serve(c, qs, true);
    return {bookingRequest: {id: c.id, conversation: c.conversation, bookingRequests: qs.map(requestJson)}};
  }],
  ['get', '/bookingrequests', x => S.requests.filter(q => q.user === x.user.id).map(requestJson)],
  ['get', '/bookingrequests/:id/cancel', x => { // id: a container (all its requests) or one request
    const id = +x.params.id, c = container(id), qs = S.requests.filter(q => q.user === x.user.id && (c ? q.container === id : q.id === id));
    if (!qs.length) throw notFound('No such request.');
    const live = qs.filter(q => q.status === 'pending');
    if (!live.length) throw conflict('This request can no longer be cancelled.');
    live.forEach(q => {
      touch(q, {status: 'canceled'});
      S.offers.forEach(o => { if (o.request === q.id && offerStatus(o) === 'pending') setOffer(o, 'expired'); });
    });
    return {id, status: 'canceled'};
  }],
  ['get', '/bookingrequests/:id/recommendations', x => {
    const q = request(x.params.id), c = ownContainer(x, q ? q.container : x.params.id);
    return {data: S.recommendations.filter(r => r.container === c.id).reverse().map(r => ({id: r.id, venue: r.venue, description: r.description, bookingRequest: r.request}))};
  }],
  ['post', '/bookingrequestcontainers/:id/add', x => {
    const c = ownContainer(x, x.params.id), v = venue(x.data.venue);
    if (!v) throw bad(`Unknown restaurant ${x.data.venue}.`);
    if (S.requests.some(q => q.container === c.id && q.venue === v.id)) throw conflict(`You already asked ${v.name}.`);
    const q = addRequest(x.user, c, v, requestFields(x.data), '');
    push(x.user.id, 'bookingrequest', {verb: 'created', id: q.id, data: requestJson(q)});
    serve(c, [q], false);
    return requestJson(q);
  }],
  ['get', '/bookingoffers', x => S.offers.filter(o => o.user === x.user.id).map(offerJson)],
  ['post', '/bookingoffers/:id/accept', x => {
    const o = pendingOffer(ownOffer(x.user, x.params.id)), q = request(o.request), c = container(q.container);
    setOffer(o, 'accepted');
    S.offers.forEach(p => { if (p !== o && offerStatus(p) === 'pending' && request(p.request).container === c.id) setOffer(p, 'expired'); });
    S.requests.forEach(r => { if (r.container === c.id && (r === q || r.status === 'pending')) touch(r, {status: r === q ? 'accepted' : 'closed'}); });
    const b = newBooking(x.user, venue(o.venue), o.ms, q.guests, q.requestNote, 'request', {request: q.id});
    push(x.user.id, 'booking', {verb: 'created', id: b.id, data: bookingJson(b)});
    post(c, 1, {type: 'request_accepted', bookingId: b.id});
    return {id: b.id, status: b.status};
  }],
  ['post', '/bookingoffers/:id/reject', x => { const o = pendingOffer(ownOffer(x.user, x.params.id)); setOffer(o, 'rejected'); return {id: o.id, status: o.status}; }],
  ['get', '/containers/:id', x => {
    const c = ownContainer(x, x.params.id);
    return {data: {id: c.id, conversation: c.conversation, bookingRequests: S.requests.filter(q => q.container === c.id).map(q => q.id)}};
  }],
  ['get', '/conversations/:cid/messages', x => {
    const c = must(S.containers.find(k => k.conversation === x.params.cid && k.user === x.user.id), 'conversation');
    return {data: S.messages.filter(m => m.conversation === c.conversation).map(messageJson)};
  }],
  ['put', '/conversations/:cid/messages/:mid', x => {
    const m = must(S.messages.find(k => k.id === x.params.mid && k.conversation === x.params.cid && k.user === x.user.id), 'message');
    if (x.data.read && !m.read) {
      Object.assign(m, {read: true, readAt: now()});
      push(m.user, 'conversationmessage', {verb: 'updated', id: m.id, data: {read: true, readAt: m.readAt}});
    }
    return {data: messageJson(m)};
  }],
  ['get', '/metros', x => S.metros.filter(m => String(x.data.event) !== 'true' || m.event).map(metroJson), true],
  ['get', '/nearestmetro', x => { // by the first three digits of a zip code
    const zip = String(x.data.location || '').trim(), m = S.metros.find(k => metroActive(k) && k.zipPrefixes.includes(zip.substr(0, 3)));
    if (!m) throw notFound(`We are not in ${zip || 'that area'} yet.`);
    return metroJson(m);
  }, true],
  ['post', '/search', x => search(x.data), true],
  ['get', '/venues/:id', x => venueJson(must(venue(x.params.id), 'restaurant')), true],
  ['get', '/venuesources', x => {
    const v = must(venue(x.data.venueId), 'restaurant');
    return {data: {id: v.id, venue: v.id, name: v.rfr ? 'RFR' : 'RESERVE', externalId: v.rfr ? v.rfr.externalId : ''}};
  }, true],
  ['get', '/restaurants/:id', x => {
    const v = must(restaurant(x.params.id), 'restaurant');
    return {data: {restaurant: {id: v.rfr.externalId, name: v.name, address: v.address, city: v.city, state: v.state, postal_code: v.postalCode,
      tz: tzOf(v), image_url: `${BASE}/images/venue-${v.id}-1.png`, max_cover: v.rfr.maxCover, reservation_window: v.rfr.window,
      contact_info: {email: v.rfr.email || null, phone: venueJson(v).phone}}}};
  }, true],
  ['get', '/restaurants/:id/slots', x => {
    const v = must(restaurant(x.params.id), 'restaurant'), start = parseISO(x.data.start), end = parseISO(x.data.end);
    if (isNaN(start) || isNaN(end)) throw bad('A start and an end time are needed.');
    const slots = freeSlots(v, start, end, +x.data.number_of_guests, x.user && x.user.id);
    return {data: String(x.data.unique) === 'true' ? slots.filter((s, i) => !i || s.date_time !== slots[i - 1].date_time) : slots};
  }, true],
  ['post', '/restaurants/:id/slots/lock', x => {
    const v = must(restaurant(x.params.id), 'restaurant'), u = x.user, s = resolveSlot(v, x.data, u);
    S.locks = S.locks.filter(l => l.user !== u.id && l.until > now());
    const l = {restaurant: v.rfr.externalId, key: s.key, date: s.date, user: u.id, until: now() + LOCK_MS}; S.locks.push(l);
    return {data: {restaurant_id: l.restaurant, slot: s.key, date: s.date}};
  }],
  ['get', '/restaurants/:id/policies', x => {
    const v = must(restaurant(x.params.id), 'restaurant');
    if (!/^\d{4}-\d\d-\d\d$/.test(x.data.date || '')) throw bad('A date (YYYY-MM-DD) is needed.');
    return {data: policiesFor(v, x.data.date, +x.data.number_of_guests || 0)};
  }, true],
  ['get', '/buckets', x => {
    const m = must(metro(x.data.metro), 'metro');
    return {data: S.buckets.filter(b => b.metro === m.id).map(b => ({group: {id: b.id, internalName: b.internalName, displayName: b.displayName,
      displayIcon: `${BASE}/images/64x64/bucket-${b.id}-icon.png`, displayImage: `${BASE}/images/800x400/bucket-${b.id}.png`, venues: b.venues.map(id => venueJson(venue(id)))}}))};
  }, true],
  ['get', '/users/:id/favoritevenues', x => {
    if (+x.params.id !== x.user.id) throw fail(403, 'forbidden', 'Those favourites are not yours.');
    return {data: S.favorites[x.user.id].map(id => ({venue: id}))};
  }]
];
routes.forEach(r => { r.names = []; r.re = new RegExp('^' + C + r[1].replace(/:(\w+)/g, (_, n) => { r.names.push(n); return '([^/]+)'; }) + '$'); });

// ---------- dispatch (socket and HTTP share it) ----------
function authUser(headers) {
  const m = /^Bearer\s+(\S+)/i.exec((headers && (headers.Authorization || headers.authorization)) || '');
  return m && S.tokens[m[1]] ? user(S.tokens[m[1]]) : null;
}
function dispatch(verb, url, data, headers) {
  const [path, query] = String(url || '').split('?'), x = {user: authUser(headers), data: Object.assign({}, qs.parse(query || '')), params: {}};
  if (typeof data === 'string') try { data = JSON.parse(data); } catch (e) { throw bad('The data is not valid JSON.'); }
  if (data && typeof data === 'object' && !Array.isArray(data)) Object.assign(x.data, data);
  for (const r of routes) {
    const m = r.re.exec(path);
    if (!m || r[0] !== String(verb).toLowerCase()) continue;
    r.names.forEach((n, k) => { x.params[n] = decodeURIComponent(m[k + 1]); });
    if (!r[3] && !x.user) throw fail(401, 'unauthorized', 'Please sign in again.');
    return {user: x.user, body: r[2](x)};
  }
  throw notFound(`No route for ${String(verb).toUpperCase()} ${path}.`);
}

// ---------- HTTP ----------
function send(res, status, body, headers) {
  const s = JSON.stringify(body);
  res.writeHead(status, Object.assign({'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(s)}, headers)); res.end(s);
}
function fields(req, buf) { // JSON, or a form body
  const text = buf.toString('utf8');
  if (!/json/.test(req.headers['content-type'] || '') && !/^\s*[\x5b\x7b]/.test(text)) return Object.assign({}, qs.parse(text));
  try { return JSON.parse(text || '{}'); } catch (e) { throw bad('The body is not valid JSON.'); }
}
function multipartFile(req, buf, field) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(req.headers['content-type'] || ''), sep = m && Buffer.from('--' + (m[1] || m[2]));
  for (let pos = sep ? buf.indexOf(sep) : -1, next; pos >= 0 && (next = buf.indexOf(sep, pos + sep.length)) >= 0; pos = next) {
    const part = buf.slice(pos + sep.length + 2, next - 2), he = part.indexOf('\r\n\r\n'), head = part.slice(0, Math.max(he, 0)).toString();
    if (he > 0 && head.includes(`name="${field}"`)) return {name: (/filename="([^"]*)"/.exec(head) || [])[1] || 'file', data: part.slice(he + 4)};
  }
  return null;
}
function png(w, h, name) { // a solid placeholder whose colour follows from the name, with a darker lower band
  const hash = crypto.createHash('md5').update(name).digest(), rows = [];
  for (let y = 0; y < h; y++) {
    const row = Buffer.alloc(1 + w * 3), dark = y > h * 0.75 ? 0.6 : 1;
    for (let x = 0; x < w; x++) for (let c = 0; c < 3; c++) row[1 + x * 3 + c] = (80 + hash[c] % 160) * dark;
    rows.push(row);
  }
  const chunk = (type, data) => {
    const b = Buffer.alloc(12 + data.length); b.writeUInt32BE(data.length); b.write(type, 4); data.copy(b, 8);
    b.writeUInt32BE(zlib.crc32(b.subarray(4, 8 + data.length)), 8 + data.length); return b;
  };
  const head = Buffer.alloc(13); head.writeUInt32BE(w, 0); head.writeUInt32BE(h, 4); head[8] = 8; head[9] = 2;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', head), chunk('IDAT', zlib.deflateSync(Buffer.concat(rows))), chunk('IEND', Buffer.alloc(0))]);
}
const html = (res, title, text) => { res.writeHead(200, {'Content-Type': 'text/html; charset=utf-8'}); res.end(`<html><body><h1>${title}</h1><p>${text}</p></body></html>`); };
const CONFIG_TEXT = {
  roadblock: {invalidEmail: 'Please confirm your email address to keep booking.', suspectedFraud: 'Your account is on hold. Please contact us.',
    invalidPhone: 'Please confirm your phone number to keep booking.', invalidPaymentMethod: 'Please add a valid card to keep booking.'},
  infoModal: {invalidEmail: 'We could not reach you at this email address.', invalidPhone: 'We could not reach you at this phone number.',
    invalidPaymentMethod: 'Your card on file was declined.'}};
function handleHttp(req, res) {
  const parts = [], [p, query] = req.url.split('?'), is = (method, path) => req.method === method && p === path;
  req.on('data', c => parts.push(c));
  req.on('end', () => {
    const buf = Buffer.concat(parts);
    let m;
    try {
      if (req.method === 'GET' && (m = /^\/images\/(?:(\d+)x(\d+)\/)?([\w.-]+)$/.exec(p))) {
        const up = S.uploads[m[3]], bytes = up ? up.data : png(Math.min(+m[1] || 400, 1200), Math.min(+m[2] || 300, 1200), m[3]);
        res.writeHead(200, {'Content-Type': up ? up.type : 'image/png', 'Content-Length': bytes.length}); return res.end(bytes);
      }
      if (p === '/terms' || p === '/privacy') return html(res, p === '/terms' ? 'Terms of Service' : 'Privacy Policy', `The ${p.slice(1)} page of the stand-in backend.`);
      if ((m = /^\/metros\/(\d+)\/info$/.exec(p)) && metro(m[1])) return html(res, metro(m[1]).name, metro(m[1]).description);
      if ((m = /^\/site\/(\d+)(\/menu)?$/.exec(p)) && venue(m[1])) {
        const v = venue(m[1]); return html(res, v.name + (m[2] ? ': menu' : ''), m[2] ? (v.phrases || []).concat(v.cuisines).join(', ') : `${v.title} ${v.address}`);
      }
      if (is('POST', '/oauth2/token')) {
        const f = fields(req, buf), u = userByEmail(f.username);
        if (f.grant_type !== 'password') return send(res, 400, {error: 'unsupported_grant_type', message: 'Only the password grant is supported.', status: 400});
        if (!u || u.service || u.password !== f.password) return send(res, 400, {error: 'invalid_grant', message: 'That email and password do not match.', status: 400});
        const token = crypto.randomBytes(18).toString('hex'); S.tokens[token] = u.id;
        return send(res, 200, {access_token: token, user: u.id}, {'Set-Cookie': `sid=${token}; Path=/; HttpOnly`});
      }
      if (is('POST', C + '/signup')) {
        const s = fields(req, buf);
        if (!EMAIL.test(s.email || '')) throw bad('Please enter a valid email address.');
        if (String(s.password || '').length < 6) throw bad('Your password needs at least 6 characters.');
        if (!s.firstName || !s.lastName) throw bad('Please enter your first and last name.');
        if (!PHONE.test(s.phone || '')) throw bad('Please enter a valid phone number.');
        if (userByEmail(s.email)) throw conflict('That email is already in use. Sign in instead?');
        if (S.users.some(u => u.phone === s.phone)) throw conflict('That phone number is already in use.');
        return send(res, 201, userJson(newUser({email: s.email, password: s.password, firstName: s.firstName, lastName: s.lastName,
          phone: s.phone, postalCode: s.postalCode, tipRate: s.tipRate})));
      }
      if (is('POST', '/forgot-password')) {
        const email = fields(req, buf).email, u = userByEmail(email);
        if (!EMAIL.test(email || '')) throw bad('Please enter a valid email address.');
        if (u) u.resetRequests++;
        return send(res, 200, {email, sent: true});
      }
      if (is('GET', C + '/config')) {
        const u = authUser(req.headers), invite = u ? u.inviteCode : 'WELCOME';
        return send(res, 200, {publishableKey: 'pk_test_standin', participantsEnabled: true, template: {
          invite: {app: `Get a table anywhere with Reserve. Use my code ${invite} for $25 off: ${BASE}/invite/${invite}`,
            android: `Use my code ${invite} for $25 off your first Reserve booking: ${BASE}/invite/${invite}`, emailSubject: 'A table for you'},
          suspendedReasons: CONFIG_TEXT, url: {reservationConfirmation: BASE + '/reservations/%s'}}});
      }
      if (is('POST', C + '/me/avatar')) {
        const u = authUser(req.headers), file = multipartFile(req, buf, 'file');
        if (!u) throw fail(401, 'unauthorized', 'Please sign in again.');
        if (!file || !file.data.length) throw bad('Attach the picture as the "file" part.');
        const isPng = /\.png$/i.test(file.name), name = `avatar-${u.id}-${nextId()}.${isPng ? 'png' : 'jpeg'}`;
        S.uploads[name] = {data: file.data, type: isPng ? 'image/png' : 'image/jpeg'};
        Object.assign(u, {profileImage: image(name, true, false, now()), updatedAt: now()});
        return send(res, 200, userJson(u));
      }
      if (p.startsWith('/test/')) return send(res, 200, testRoute(req.method, p, req.method === 'GET' ? Object.assign({}, qs.parse(query || '')) : fields(req, buf)));
      if (p.startsWith(C + '/')) return send(res, 200, dispatch(req.method, req.url, req.method === 'GET' ? {} : fields(req, buf), req.headers).body);
      throw notFound(`No route for ${req.method} ${p}.`);
    } catch (err) { if (!err.status) console.error(err.stack); send(res, err.status || 500, errorBody(err)); }
  });
}
// Test-only routes: change state server-side, so the server pushes as the service side would.
function testRoute(method, p, d) {
  let m;
  if (method === 'POST' && p === '/test/reset') { // seeded users keep their sessions
    const tokens = S.tokens; load();
    Object.keys(tokens).forEach(t => { if (SEED.users.some(u => u.id === tokens[t])) S.tokens[t] = tokens[t]; });
    return {reset: true};
  }
  if (method === 'GET' && p === '/test/users') { const u = must(userByEmail(d.email), 'user'); return {user: userJson(u), pushToken: u.pushToken || null, resetRequests: u.resetRequests}; }
  if (method === 'GET' && p === '/test/pushes') return {pushes: S.pushLog};
  if (method === 'POST' && (m = /^\/test\/bookings\/(\d+)\/status$/.exec(p))) {
    const b = must(S.bookings.find(x => x.id === +m[1]), 'booking');
    if (!['open', 'closed', 'noshow', 'canceled'].includes(d.status)) throw bad('status is open, closed, noshow or canceled.');
    setBookingStatus(b, d.status); return bookingJson(b);
  }
  if (method === 'POST' && (m = /^\/test\/users\/(\d+)$/.exec(p))) {
    const u = must(user(m[1]), 'user'); ['fraud', 'phone', 'email', 'creditBalance', 'loyaltyLevel'].forEach(k => { if (d[k] != null) u[k] = d[k]; });
    return userJson(u);
  }
  if (method === 'POST' && p === '/test/push') {
    const u = d.user ? user(d.user) : userByEmail(d.email);
    if (!u || !d.event) throw bad('user (id) or email, and event, are needed.');
    push(u.id, d.event, {verb: d.verb || 'updated', id: d.id, data: d.data || {}}); return {pushed: Object.keys(sockets[u.id] || {}).length};
  }
  throw notFound(`No test route ${method} ${p}.`);
}

// ---------- state from the seed (dates relative to now) ----------
function load() { // a reset also cancels the service's pending answers to the state it drops
  if (S) S.timers.forEach(clearTimeout);
  const t = now(), copy = o => JSON.parse(JSON.stringify(o));
  S = {seq: 1000, loadedAt: t, timers: [], users: [], tokens: {}, cards: [], bookings: [], reservations: [], containers: [], requests: [], offers: [], recommendations: [],
    messages: [], locks: [], favorites: {}, uploads: {}, pushLog: [], extraSlots: [], buckets: SEED.buckets, venues: copy(SEED.venues)};
  S.metros = SEED.metros.map(m => Object.assign(copy(m), m.event ? {startMs: t - m.startDaysAgo * DAY, endMs: t + m.endDaysAhead * DAY, hideAfterMs: t + m.hideAfterDaysAhead * DAY}
    : {startMs: Date.UTC(2015, 0, 1), endMs: Date.UTC(2099, 11, 31)}));
  const X = SEED.extraVenues, mx = metro(X.metro), pick = (list, i) => list[i % list.length]; // plain extra venues, so lists have a second page
  X.names.forEach((name, i) => S.venues.push({id: X.firstId + i, metro: X.metro, name, cuisines: [pick(X.cuisines, i)], vibes: [pick(X.vibes, i), pick(X.vibes, i + 2)],
    price: 1 + i % 4, rating: 3 + i % 3, maxParty: X.maxParty, address: `${20 + 7 * i} ${X.street}`, city: X.city, state: X.state, postalCode: X.postalCode,
    lat: mx.latitude + (i % 5 - 2) * 0.006, lng: mx.longitude + (Math.floor(i / 5) - 2) * 0.006,
    title: `${pick(X.cuisines, i)} cooking off ${X.street}.`, tagline: name, hours: [{days: [0, 1, 2, 3, 4, 5, 6], start: i % 3 ? '1700' : '1130', end: i % 2 ? '2300' : '2200'}]}));
  S.venues.filter(v => v.rfr).forEach(v => (v.rfr.extraSlots || []).forEach(x => {
    const date = addDays(ymdIn(tzOf(v), t), x.daysAhead);
    S.extraSlots.push({id: x.id, restaurant: v.rfr.externalId, date, ms: localToMs(tzOf(v), date, x.time), tables: x.tables});
  }));
  SEED.users.forEach(su => {
    const u = newUser(su);
    (su.cards || []).forEach(c => addCard(u, c.number, c.expiryMonth, c.expiryYear, c.holderName, c.primary));
    const at = s => { const v = venue(s.venue), date = addDays(ymdIn(tzOf(v), t), s.daysAhead || -s.daysAgo); return {v, date, ms: localToMs(tzOf(v), date, s.time)}; };
    const reservation = (s, a, extra) => Object.assign({id: (extra.widget ? 'W' : 'R') + nextId(), user: u.id, venue: a.v.id, restaurant: a.v.rfr.externalId,
      status: 'confirmed', key: `${a.v.rfr.externalId}-${s.time}`, date: a.date, ms: a.ms, guests: s.guests}, extra);
    (su.bookings || []).forEach(s => {
      const a = at(s), b = newBooking(u, a.v, a.ms, s.guests, s.requestNote || '', s.rfr ? 'RESERVE' : 'request', {status: s.status});
      if (s.rfr) { const r = reservation(s, a, {code: b.code, source: 'RESERVE', notes: b.requestNote, booking: b.id}); S.reservations.push(r); b.reservation = r.id; }
    });
    (su.widgetReservations || []).forEach(s => S.reservations.push(reservation(s, at(s), {widget: true, code: code(), source: 'WIDGET', notes: s.notes})));
  });
}

// ---------- start ----------
load();
const server = http.createServer(handleHttp), io = require('socket.io').listen(server, {log: false});
// socket.io 0.9 drops its own 'error' listener when a transport ends while the connection stays open;
// a client that then resets it must not end the server.
server.on('connection', conn => conn.on('error', () => {}));
io.set('transports', ['websocket', 'xhr-polling']);
io.set('heartbeat timeout', 60); io.set('heartbeat interval', 25);
io.sockets.on('connection', socket => {
  const cookie = /(?:^|;\s*)sid=([^;]+)/.exec((socket.handshake && socket.handshake.headers.cookie) || '');
  if (cookie && S.tokens[cookie[1]]) bind(socket, S.tokens[cookie[1]]);
  ['get', 'post', 'put', 'delete'].forEach(verb => socket.on(verb, (req, ack) => {
    let body;
    req = req || {};
    try {
      const out = dispatch(verb, req.url, req.data, req.headers);
      if (out.user) bind(socket, out.user.id);
      body = out.body;
    } catch (err) { if (!err.status) console.error(err.stack); body = errorBody(err); }
    console.log(verb.toUpperCase(), req.url, body.error ? `${body.status} ${body.message}` : 'ok');
    if (typeof ack === 'function') ack(body);
  }));
  socket.on('disconnect', () => { if (sockets[socket.uid]) delete sockets[socket.uid][socket.id]; });
});
server.listen(PORT, HOST, () => console.log('stand-in backend listening on ' + BASE));
