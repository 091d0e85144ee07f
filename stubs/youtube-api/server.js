// Stand-in for the YouTube Data API v3 (which cannot be reached from here). It answers the four
// requests built by YoutubeApiNetUtils (chart=mostPopular, search by q, search by relatedToVideoId,
// videos by id) from videos.json.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const PORT = Number(process.env.YOUTUBE_API_PORT) || 8765;
const PREFIX = '/youtube/v3/';
const VIDEOS = JSON.parse(fs.readFileSync(path.join(__dirname, 'videos.json'), 'utf8'));

function error(code, message, reason, status) {
  return [code, { error: { code, message, errors: [{ message, domain: 'global', reason }], status } }];
}

function snippet(v, withCategory) {
  const thumb = (name, width, height) => ({ url: `https://i.ytimg.com/vi/${v.id}/${name}.jpg`, width, height });
  const s = {
    publishedAt: v.publishedAt,
    channelTitle: v.channelTitle,
    title: v.title,
    description: v.description,
    thumbnails: { default: thumb('default', 120, 90), medium: thumb('mqdefault', 320, 180), high: thumb('hqdefault', 480, 360) },
  };
  if (withCategory) s.categoryId = v.categoryId;
  return s;
}

function videoItem(v, parts) {
  const item = { kind: 'youtube#video', id: v.id };
  if (parts.has('snippet')) item.snippet = snippet(v, true);
  if (parts.has('contentDetails')) item.contentDetails = { duration: v.duration };
  if (parts.has('statistics')) item.statistics = { viewCount: String(v.viewCount) };
  return item;
}

function searchItem(v, parts) {
  const item = { kind: 'youtube#searchResult', id: { kind: 'youtube#video', videoId: v.id } };
  if (parts.has('snippet')) item.snippet = snippet(v, false);
  return item;
}

function intParam(q, name, def, min, max) {
  const n = parseInt(q.get(name), 10);
  return Number.isNaN(n) ? def : Math.min(max, Math.max(min, n));
}

function list(kind, list, q, toItem, all) {
  const max = all ? list.length : intParam(q, 'maxResults', 5, 0, 50);
  const offset = all ? 0 : intParam(q, 'pageToken', 0, 0, list.length);
  const parts = new Set((q.get('part') || '').split(',').map((p) => p.trim()));
  const body = { kind, pageInfo: { totalResults: list.length, resultsPerPage: max } };
  if (max > 0 && offset + max < list.length) body.nextPageToken = String(offset + max);
  body.items = list.slice(offset, offset + max).map((v) => toItem(v, parts));
  return [200, body];
}

const byViews = (a, b) => b.viewCount - a.viewCount;

function videos(q) {
  if (q.get('id') !== null) {
    const ids = q.get('id').split(',').map((s) => s.trim()).filter(Boolean);
    const found = ids.map((id) => VIDEOS.find((v) => v.id === id)).filter(Boolean);
    return list('youtube#videoListResponse', found, q, videoItem, true);
  }
  if (q.get('chart') !== 'mostPopular') {
    return error(400, "No filter selected. Expected one of: id, chart, myRating", 'missingRequiredParameter', 'INVALID_ARGUMENT');
  }
  const cat = q.get('videoCategoryId');
  const region = q.get('regionCode');
  const found = VIDEOS.filter((v) => (!cat || v.categoryId === cat) && (!region || v.regions.includes(region.toUpperCase())));
  return list('youtube#videoListResponse', found.sort(byViews), q, videoItem);
}

function search(q) {
  let found;
  const related = q.get('relatedToVideoId');
  if (related !== null) {
    const base = VIDEOS.find((v) => v.id === related);
    found = base ? VIDEOS.filter((v) => v.id !== base.id && v.genre === base.genre) : [];
  } else {
    const words = (q.get('q') || '').toLowerCase().split(/\s+/).filter(Boolean);
    found = VIDEOS.filter((v) => {
      const fields = [v.title, v.description, v.channelTitle, v.genre].map((f) => f.toLowerCase());
      return words.every((w) => fields.some((f) => f.includes(w)));
    });
  }
  if (q.get('order') === 'viewCount') found = found.slice().sort(byViews);
  return list('youtube#searchListResponse', found, q, searchItem);
}

function handle(req) {
  const url = new URL(req.url, 'http://127.0.0.1');
  const method = url.pathname.startsWith(PREFIX) ? url.pathname.slice(PREFIX.length) : null;
  const routes = { videos, search };
  if (!Object.prototype.hasOwnProperty.call(routes, method)) {
    return error(404, 'Method not found.', 'notFound', 'NOT_FOUND');
  }
  if (!(url.searchParams.get('key') || '').trim()) {
    return error(403, 'The request is missing a valid API key.', 'forbidden', 'PERMISSION_DENIED');
  }
  return routes[method](url.searchParams);
}

http.createServer((req, res) => {
  const [status, body] = handle(req);
  const text = JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=UTF-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
  const count = body.items ? ` items=${body.items.length}` : '';
  console.log(`${new Date().toISOString()} ${req.method} ${req.url.replace(/([?&]key=)[^&]*/, '$1***')} -> ${status}${count}`);
}).listen(PORT, '127.0.0.1', () => console.log(`YouTube API stub listening on http://127.0.0.1:${PORT}${PREFIX}`));
