CREATE TABLE articles (
	_id INTEGER PRIMARY KEY,
	title TEXT,
	subtitle TEXT,
	content TEXT,
	excerpt TEXT,
	author TEXT,
	date INTEGER,
	datetime INTEGER,
	url TEXT,
	categories TEXT,
	media TEXT,
	sideblocks TEXT
);

CREATE TABLE article_updates (
	_id INTEGER PRIMARY KEY,
	update_type INTEGER,
	timestamp INTEGER
);

CREATE TABLE article_preferences (
	_id INTEGER PRIMARY KEY,
	bookmark_date INTEGER
);

CREATE TABLE newsitems (
	_id INTEGER PRIMARY KEY,
	title TEXT,
	content TEXT,
	short_copy TEXT,
	date INTEGER,
	datetime INTEGER,
	url TEXT,
	media TEXT,
	linked_article_id INTEGER
);

CREATE TABLE newsitem_updates (
	_id INTEGER PRIMARY KEY,
	update_type INTEGER,
	timestamp INTEGER
);

CREATE TABLE events (
	_id INTEGER PRIMARY KEY,
	title TEXT,
	content TEXT,
	date INTEGER,
	time TEXT,
	url TEXT,
	signup_url TEXT,
	location_name TEXT,
	location_lat TEXT,
	location_long TEXT,
	media TEXT
);

CREATE TABLE event_updates (
	_id INTEGER PRIMARY KEY,
	update_type INTEGER,
	timestamp INTEGER
);

CREATE TABLE categories (
	_id INTEGER PRIMARY KEY,
	name TEXT,
	color TEXT,
	position INTEGER
);

CREATE TABLE banners (
	_id INTEGER PRIMARY KEY,
	title TEXT,
	url TEXT,
	media TEXT
);

CREATE TABLE search_index (
	word TEXT,
	entity_id INTEGER
);

CREATE VIEW searchitems AS
	SELECT _id, title, date, excerpt, content, media, 0 AS content_type FROM articles
	UNION ALL
	SELECT _id, title, date, NULL AS excerpt, content, media, 1 AS content_type FROM events
	UNION ALL
	SELECT _id, title, date, short_copy AS excerpt, content, media, 2 AS content_type FROM newsitems;
