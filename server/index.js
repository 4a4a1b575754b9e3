// Local Parse Server for the app (src/main/res/values/strings.xml points at it), on PostgreSQL.
// Loads the sample pages of pages.json once, into a database that doesn't have them yet.
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = 1337;
const serverURL = `http://127.0.0.1:${port}/parse`;
const appId = 'appides';
const masterKey = 'masterKey';
const headers = { 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': masterKey };

async function seed() {
  if ((await fetch(`${serverURL}/classes/Page/twQUfHGeYY`, { headers })).status !== 404) return;
  const image = await (await fetch(`${serverURL}/files/slide.png`, {
    method: 'POST',
    headers: { ...headers, 'Content-Type': 'image/png' },
    body: fs.readFileSync(path.join(__dirname, 'slide.png')),
  })).json();
  // In file order, so that createdAt, which orders the slider, follows it.
  for (const page of require('./pages.json')) {
    if (page.slideImage) page.slideImage = { __type: 'File', name: image.name, url: image.url };
    const res = await fetch(`${serverURL}/classes/Page`, {
      method: 'POST',
      headers: { ...headers, 'Content-Type': 'application/json' },
      body: JSON.stringify(page),
    });
    if (!res.ok) throw new Error(`${page.objectId}: ${await res.text()}`);
    await new Promise(resolve => setTimeout(resolve, 10));
  }
}

ParseServer.startApp({
  databaseURI: process.env.DATABASE_URI,
  appId,
  masterKey,
  clientKey: 'clientKey',
  serverURL,
  host: '127.0.0.1',
  port,
  mountPath: '/parse',
  filesAdapter: new FSFilesAdapter(), // into ./files of the working directory
  allowCustomObjectId: true,
}).then(seed).then(() => console.log('ready'), e => { console.error(e); process.exit(1); });
