#!/usr/bin/env python3
"""Stand-in for the car-sharing backend (not the real service), python3 standard library only.

Answers the .ashx calls of ../shared/API.md as the app makes them, computing every answer from
stubs/server-data.json and from what was sent; orders live in memory while it runs. It also serves
the images, scene zips, update package and help pages that the app fetches with plain GETs.

    python3 stubs/server.py [--host 127.0.0.1] [--port 8090]
"""
import argparse, hashlib, io, json, math, os, random, struct, threading, time, zlib, zipfile
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HOUR = 3600 * 1000
PAGE = 5


class Refused(Exception):
    """A call the server turns down: error 0 with success false and the reason as tips."""


class Backend:
    def __init__(self, data):
        self.data = data
        self.key = '%032X' % random.getrandbits(128)
        self.users = {u['id']: u for u in data['users']}
        self.avoids = {a['value']: a for a in data['avoids']}
        self.branches, self.cars = {}, {}
        for area in data['areas']:
            for b in area['branches']:
                self.branches[b['id']] = b
                for c in b['cars']:
                    self.cars[c['id']] = dict(c, branch=b['id'])
        self.orders = []
        hour = int(time.time() * 1000) // HOUR * HOUR
        for s in data['bookings']:
            start = hour + s['fromHours'] * HOUR
            order = self.add_order(self.cars[s['car']], s['user'], start, start + s['hours'] * HOUR, s['avoid'], s['status'])
            order['time'] = min(order['time'], start - 24 * HOUR)  # booked a day ahead

    # --- rules -------------------------------------------------------------------------------
    @staticmethod
    def now():
        return int(time.time() * 1000)

    def status(self, o, now=None):
        """Booked (0) and running (1) orders follow the clock; a past one is completed (4)."""
        if o['orderStatus'] not in (0, 1):
            return o['orderStatus']
        now = now or self.now()
        return 0 if now < o['start'] else 1 if now < o['finish'] else 4

    def price(self, car, start, end, avoid):
        hours = math.ceil((end - start) // 60000 / 60)  # started hours; seconds are dropped, as the app shows
        days, rest = divmod(hours, 24)
        cost = days * car['dayPrice'] + min(rest * car['hourPrice'], car['dayPrice'])
        return cost + math.ceil(hours / 24) * self.avoids[avoid]['price']

    def bookings(self, car_id, skip=None):
        return [o for o in self.orders if o['carId'] == car_id and o is not skip and self.status(o) in (0, 1)]

    def restricted(self, car, days=4):
        """The car's weekly restricted hours as spans from today on."""
        today = datetime.now().replace(hour=0, minute=0, second=0, microsecond=0)
        spans = []
        for d in range(days):
            day = today + timedelta(days=d)
            for weekday, h0, h1 in car['restricted']:
                if day.weekday() == weekday:
                    spans.append((int((day + timedelta(hours=h0)).timestamp() * 1000),
                                  int((day + timedelta(hours=h1)).timestamp() * 1000)))
        return spans

    def check_span(self, car, start, end, skip=None):
        if end <= start:
            raise Refused('结束时间必须晚于开始时间')
        for o in self.bookings(car['id'], skip):
            if start < o['finish'] and o['start'] < end:
                raise Refused('该时段车辆已被预订')
        for s0, s1 in self.restricted(car, 30):
            if start < s1 and s0 < end:
                raise Refused('该时段车辆限行')

    def add_order(self, car, uid, start, end, avoid, status=0):
        order = {'id': len(self.orders) + 1, 'carId': car['id'], 'carNumber': car['number'],
                 'modelName': car['model'], 'branchId': car['branch'], 'uid': uid, 'start': start,
                 'finish': end, 'time': self.now(), 'avoid': avoid, 'orderStatus': status,
                 'orderPrice': self.price(car, start, end, avoid), 'AuthorizeCode': '%06d' % random.randrange(10 ** 6)}
        self.orders.append(order)
        return order

    def branch(self, b):
        now = self.now()
        cars = [c['id'] for c in b['cars']]
        rented = sum(1 for c in cars if any(self.status(o, now) == 1 for o in self.bookings(c)))
        opened = int(datetime.strptime(b['opened'], '%Y-%m-%d %H:%M').timestamp() * 1000)
        last = max([opened] + [o['time'] for o in self.orders if o['branchId'] == b['id']])
        return {'id': b['id'], 'name': b['name'], 'address': b['address'], 'xpos': b['xpos'], 'ypos': b['ypos'],
                'rented': rented, 'unrent': len(cars) - rented, 'last': last}

    def outlets(self):
        return {a['name']: [self.branch(b) for b in a['branches']] for a in self.data['areas']}

    # --- calls -------------------------------------------------------------------------------
    def user(self, p):
        user = self.users.get(num(p, 'uid'))
        if user is None:
            raise ServerError(1, '请先登录')
        return user

    def signed(self, p, uid):
        expect = hashlib.md5(('%s%s%s' % (p.get('id'), uid, self.key)).encode()).hexdigest().upper()
        if p.get('keyword') != expect:
            raise Refused('请求签名错误')

    def call(self, name, p, base):
        if name == 'init':
            return {'keyword': self.key, 'index': ['%s/images/%s.png' % (base, i) for i in self.data['index']],
                    'outlets': self.outlets(), 'location': self.data['location'],
                    'scenes': [{'name': s['name'], 'address': '%s/scenes/%s.zip' % (base, s['id']),
                                'xpos': s['xpos'], 'ypos': s['ypos']} for s in self.data['scenes']],
                    'update': '%s/update/app-%s.apk' % (base, self.data['version']), 'version': self.data['version']}
        if name == 'login.in':
            user = next((u for u in self.data['users'] if u['username'] == p.get('username')), None)
            if user is None or user['password'] != p.get('password'):
                return {'success': False, 'tips': '用户名或密码错误'}
            return {'success': True, 'userid': user['id'], 'outlets': self.outlets(), 'location': self.data['location']}
        user = self.user(p)
        if name == 'account':
            return {k: user[k] for k in ('id', 'username', 'status', 'cash', 'margin', 'share', 'freeHour', 'evcard', 'userType')}
        if name == 'cars':
            branch = self.branches.get(num(p, 'id'))
            if branch is None:
                raise ServerError(2, '网点不存在')
            return {'admin': user['admin'], 'list': [self.car(self.cars[c['id']], base) for c in branch['cars']]}
        if name == 'orders':
            mine = sorted((o for o in self.orders if o['uid'] == user['id']), key=lambda o: (o['time'], o['id']), reverse=True)
            page = num(p, 'index')
            return {'list': [self.order(o) for o in mine[page * PAGE:(page + 1) * PAGE]]}
        if name == 'remote':
            order = self.own(user, num(p, 'oid'))
            kind = {0: '开门', 1: '关门', 2: '鸣笛', 3: '还车'}.get(num(p, 'type'))
            if kind is None:
                raise ServerError(2, '未知指令')
            if kind == '还车':
                order['orderStatus'] = 2  # 已还车: the car is free again
            return {'success': True, 'tips': '%s%s指令已发送' % (order['carNumber'], kind)}
        if name == 'order/confirm' or name == 'order/submit':
            car = self.cars.get(num(p, 'id'))
            if car is None:
                raise Refused('车辆不存在')
            self.signed(p, user['id'])
            start, end, avoid = num(p, 'start'), num(p, 'end'), num(p, 'avoid')
            if avoid not in self.avoids:
                raise Refused('请选择责任免除类型')
            if start < self.now() - HOUR / 3:
                raise Refused('开始时间不能早于当前时间')
            self.check_span(car, start, end)
            if name == 'order/confirm':
                return {'success': True, 'tips': str(self.price(car, start, end, avoid))}
            order = self.add_order(car, user['id'], start, end, avoid)
            return {'success': True, 'tips': '预订成功，订单号%d，授权码%s，费用%d元' % (order['id'], order['AuthorizeCode'], order['orderPrice'])}
        if name == 'order/reorder':
            order = self.own(user, num(p, 'id'))
            self.signed(p, user['id'])
            end = num(p, 'end')
            if end <= order['finish']:
                raise Refused('新的结束时间必须晚于原结束时间')
            car = self.cars[order['carId']]
            self.check_span(car, order['finish'], end, skip=order)
            order['finish'] = end
            order['orderPrice'] = self.price(car, order['start'], end, order['avoid'])
            return {'success': True, 'tips': '续订成功，结束时间%s，费用%d元' % (
                datetime.fromtimestamp(end / 1000).strftime('%m-%d %H:%M'), order['orderPrice'])}
        raise KeyError(name)

    def own(self, user, oid):
        order = next((o for o in self.orders if o['id'] == oid and o['uid'] == user['id']), None)
        if order is None:
            raise Refused('订单不存在')
        if self.status(order) not in (0, 1):
            raise Refused('只有已预订或正在执行的订单才能操作')
        return order

    def car(self, c, base):
        times = [{'start': o['start'], 'end': o['finish'], 'status': 1} for o in self.bookings(c['id'])]
        times += [{'start': s0, 'end': s1, 'status': 2} for s0, s1 in self.restricted(c)]
        return {'id': c['id'], 'number': c['number'], 'model': c['model'], 'image': '%s/images/car%d.png' % (base, c['id']),
                'dayPrice': c['dayPrice'], 'hourPrice': c['hourPrice'], 'times': times,
                'avoids': [{'value': a['value'], 'text': a['text']} for a in self.data['avoids']]}

    def order(self, o):
        keys = ('id', 'carNumber', 'modelName', 'orderPrice', 'start', 'finish', 'time', 'branchId', 'AuthorizeCode', 'carId')
        return dict({k: o[k] for k in keys}, orderStatus=self.status(o))

    # --- files -------------------------------------------------------------------------------
    def file(self, path):
        name, ext = os.path.splitext(os.path.basename(path))
        if path.startswith('/images/') and ext == '.png':
            return 'image/png', png(160, 120, '#' + hashlib.md5(name.encode()).hexdigest()[:6])
        if path.startswith('/scenes/') and ext == '.zip':
            scene = next((s for s in self.data['scenes'] if s['id'] == name), None)
            if scene is not None:
                buf = io.BytesIO()
                with zipfile.ZipFile(buf, 'w') as z:
                    for i, colour in enumerate(scene['images']):
                        z.writestr('%02d.png' % (i + 1), png(320, 240, colour))
                return 'application/zip', buf.getvalue()
        if path == '/update/app-%s.apk' % self.data['version']:
            buf = io.BytesIO()
            with zipfile.ZipFile(buf, 'w') as z:
                z.writestr('version.txt', self.data['version'])
            return 'application/vnd.android.package-archive', buf.getvalue()
        if path.startswith('/app/v1/') and ext == '.ashx' and name in self.data['pages']:
            page = self.data['pages'][name]
            links = ' | '.join('<a href="%s.ashx">%s</a>' % (k, v['title']) for k, v in self.data['pages'].items() if k != name)
            html = '<html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1><p>%s</p><p>%s</p></body></html>' % (
                page['title'], page['title'], page['body'], links)
            return 'text/html; charset=utf-8', html.encode()
        return None


class ServerError(Exception):
    def __init__(self, code, tips):
        super().__init__(tips)
        self.code, self.tips = code, tips


def num(p, key):
    try:
        return int(p[key])
    except (KeyError, ValueError):
        raise ServerError(4, '参数%s有误' % key)


def png(w, h, colour):
    rgb = bytes(int(colour[i:i + 2], 16) for i in (1, 3, 5))
    raw = b''.join(b'\x00' + rgb * w for _ in range(h))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')


class Handler(BaseHTTPRequestHandler):
    backend = None
    lock = threading.Lock()

    def reply(self, code, kind, body):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        found = self.backend.file(self.path.split('?')[0])
        if found is None:
            self.reply(404, 'text/plain', b'not found')
        else:
            self.reply(200, *found)

    def do_POST(self):
        path = self.path.split('?')[0]
        if not (path.startswith('/app/v1/') and path.endswith('.ashx')):
            return self.reply(404, 'text/plain', b'not found')
        form = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        params = {k: v[0] for k, v in parse_qs(form).items()}
        base = 'http://' + self.headers.get('Host', '%s:%d' % self.server.server_address[:2])
        try:
            with self.lock:
                answer = {'error': 0, 'data': self.backend.call(path[len('/app/v1/'):-len('.ashx')], params, base)}
        except Refused as e:
            answer = {'error': 0, 'data': {'success': False, 'tips': str(e)}}
        except ServerError as e:
            answer = {'error': e.code, 'tips': e.tips}
        except KeyError:
            return self.reply(404, 'text/plain', b'not found')
        self.reply(200, 'application/json; charset=utf-8', json.dumps(answer, ensure_ascii=False).encode('utf-8'))

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--host', default='127.0.0.1')
    parser.add_argument('--port', type=int, default=8090)
    parser.add_argument('--data', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'server-data.json'))
    args = parser.parse_args()
    with open(args.data, encoding='utf-8') as f:
        Handler.backend = Backend(json.load(f))
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print('listening on http://%s:%d' % server.server_address[:2], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
